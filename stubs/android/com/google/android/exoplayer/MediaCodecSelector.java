// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): decoder choice.
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    /**
     * Picks no decoder: it has no lookup methods, unlike ExoPlayer's selector.
     */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
