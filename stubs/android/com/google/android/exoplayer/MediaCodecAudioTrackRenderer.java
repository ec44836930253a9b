// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): the audio renderer.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    /**
     * Keeps neither argument; ExoPlayer reads and decodes audio from them.
     */
    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector selector) {
    }
}
