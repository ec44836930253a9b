/*
 * Serves three fixed SDK settings from a static map filled at class load, storing booleans as
 * their toString text and parsing them back on read.
 */
package info.belvinex.peaksdk.logic;

import java.util.HashMap;
import java.util.Map;

/**
 * Default configuration injector. Really just the Build Config (generated) of the SDK
 */
public class DefaultConfigInjector implements ConfigSupplier.ConfigInjector {
    public static final boolean BUNDLED = true;
    public static final boolean CRASHLYTICS = true;
    public static final String DEV_HOST = null;

    private static Map<String, String> sConfig = new HashMap<>();

    static {
        sConfig.put("DEV_HOST", DEV_HOST);
        sConfig.put("BUNDLED", Boolean.valueOf(BUNDLED).toString());
        sConfig.put("CRASHLYTICS", Boolean.valueOf(CRASHLYTICS).toString());
    }

    @Override
    public String getString(String name) {
        return sConfig.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        // parseBoolean gives false for null, so DEV_HOST and any unknown name, such as DEBUG, read
        // as false.
        return Boolean.parseBoolean(sConfig.get(name));
    }
}
