// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): buffer memory.
package com.google.android.exoplayer.upstream;

/**
 * Declares none of ExoPlayer's allocation methods.
 */
public interface Allocator {
}
