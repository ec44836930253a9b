// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): a renderer.
package com.google.android.exoplayer;

/**
 * Has none of ExoPlayer's renderer lifecycle methods.
 */
public abstract class TrackRenderer {
}
