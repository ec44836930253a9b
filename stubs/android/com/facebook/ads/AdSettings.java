// Stand-in for Facebook Audience Network's global settings (kept only in the log).
package com.facebook.ads;

import org.pmw.tinylog.Logger;

public final class AdSettings {
    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
        Logger.debug("Audience Network test device {}", deviceIdHash);
    }

    public static void setVideoAutoplay(boolean autoplay) {
        Logger.debug("Audience Network video autoplay {}", autoplay);
    }

    public static void setVideoAutoplayOnMobile(boolean autoplay) {
        Logger.debug("Audience Network video autoplay on mobile {}", autoplay);
    }
}
