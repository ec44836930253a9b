// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): HLS track choice.
package com.google.android.exoplayer.hls;

import android.content.Context;

public final class DefaultHlsTrackSelector {
    private DefaultHlsTrackSelector() {
    }

    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        // Ignores context, which ExoPlayer uses to filter variants for the display.
        return new DefaultHlsTrackSelector();
    }
}
