// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): bandwidth estimate (nothing is
// transferred, so nothing is measured).
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    public DefaultBandwidthMeter() {
    }

    /**
     * Ignores both arguments, so eventListener gets no samples, unlike ExoPlayer.
     */
    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
