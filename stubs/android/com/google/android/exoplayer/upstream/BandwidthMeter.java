// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): bandwidth estimate.
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {
    /**
     * Declares no onBandwidthSample callback, unlike ExoPlayer's.
     */
    interface EventListener {
    }
}
