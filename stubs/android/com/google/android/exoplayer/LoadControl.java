// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): buffering control.
package com.google.android.exoplayer;

/**
 * Declares none of ExoPlayer's LoadControl methods.
 */
public interface LoadControl {
}
