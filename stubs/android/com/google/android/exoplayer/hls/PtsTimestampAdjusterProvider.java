// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): HLS timestamp adjustment.
package com.google.android.exoplayer.hls;

/**
 * Offers none of ExoPlayer's adjuster methods.
 */
public final class PtsTimestampAdjusterProvider {
}
