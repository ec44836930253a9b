// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): a source of samples.
package com.google.android.exoplayer;

/**
 * Declares none of ExoPlayer's SampleSource methods.
 */
public interface SampleSource {
}
