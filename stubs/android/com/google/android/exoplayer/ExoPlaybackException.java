// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): a playback error.
package com.google.android.exoplayer;

/**
 * Has no message or cause constructors, unlike ExoPlayer's.
 */
public class ExoPlaybackException extends Exception {
}
