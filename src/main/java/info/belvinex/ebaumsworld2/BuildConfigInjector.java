/*
 * Answers string and boolean lookups by field name from this app's build constants; any name it
 * does not match yields null or false.
 */
package info.belvinex.ebaumsworld2;

import info.belvinex.peaksdk.logic.ConfigSupplier;

public class BuildConfigInjector implements ConfigSupplier.ConfigInjector {
    @Override
    public String getString(String field) {
        String ret = null;

        // Only DEV_HOST is mapped; a null field throws NullPointerException here.
        if(field.equals("DEV_HOST")) {
            ret = BuildConfig.DEV_HOST;
        }

        return ret;
    }

    @Override
    public boolean getBoolean(String field) {
        boolean ret = false;

        if(field.equals("BUNDLED")) {
            ret = BuildConfig.BUNDLED;
        }
        else if(field.equals("CRASHLYTICS")) {
            ret = BuildConfig.CRASHLYTICS;
        }
        else if(field.equals("DEBUG")) {
            ret = BuildConfig.DEBUG;
        }

        return ret;
    }
}
