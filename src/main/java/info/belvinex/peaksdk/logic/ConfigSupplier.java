package info.belvinex.peaksdk.logic;

import android.support.annotation.NonNull;

/**
 * Simple static interface for holding configuration that may or may not be injected
 * <p/>
 * The app may provide an implementation of ConfigInjector and inject it via
 * ConfigSupplier.set(); otherwise a DefaultConfigInjector is used.
 */
public class ConfigSupplier {
    private static ConfigInjector sConfigInjector = new DefaultConfigInjector();
    /**
     * True until set() is called. After that it mirrors the injector's "DEBUG" boolean.
     */
    private static boolean sDebuggable = true;

    /**
     * Abstract provider for PeakSDK configuration such as the Debug flag. Typically
     * implemented by app as an accessor to a generated BuildConfig class.
     */
    public interface ConfigInjector {
        String getString(@NonNull String name);
        boolean getBoolean(@NonNull String name);
    }

    /**
     * Fetches a string from injected config
     *
     * @param name The name of the string to fetch
     *
     * @return The string
     */
    public static String getString(@NonNull String name) {
        // Returns null when no injector is held.
        return sConfigInjector == null ? null : sConfigInjector.getString(name);
    }

    /**
     * Fetches a boolean from injected config
     *
     * @param name The name of the boolean to fetch
     *
     * @return The boolean
     */
    public static boolean getBoolean(@NonNull String name) {
        // Returns false when no injector is held.
        return sConfigInjector == null ? false : sConfigInjector.getBoolean(name);
    }

    /**
     * Sets the injector and the internal debuggable flag to a specified injector
     *
     * @param configInjector The injector
     */
    public static void set(@NonNull ConfigInjector configInjector) {
        sConfigInjector = configInjector;
        // Read once, here. Later changes inside the injector are not reflected by isDebuggable().
        sDebuggable = sConfigInjector.getBoolean("DEBUG");
    }

    /**
     * Returns the boolean which marks when the peak sdk is running in debug mode.
     *
     * @return Debug flag
     */
    public static final boolean isDebuggable() {
        return sDebuggable;
    }
}
