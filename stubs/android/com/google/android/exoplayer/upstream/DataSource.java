// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): a source of bytes.
package com.google.android.exoplayer.upstream;

/**
 * Declares no open, read or close, unlike ExoPlayer's.
 */
public interface DataSource {
}
