// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): a media format.
package com.google.android.exoplayer.chunk;

/**
 * Lacks ExoPlayer's fields, such as MIME type and bitrate.
 */
public class Format {
}
