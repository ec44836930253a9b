// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): a decoding renderer (its events
// never fire, as nothing is decoded).
package com.google.android.exoplayer;

import android.media.MediaCodec;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {
    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    /**
     * Carries none of ExoPlayer's fields, such as the MIME type or decoder name.
     */
    public static class DecoderInitializationException extends Exception {
    }
}
