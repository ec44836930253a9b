// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): decoder queries.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Has none of ExoPlayer's decoder query methods.
 */
public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends IOException {
    }
}
