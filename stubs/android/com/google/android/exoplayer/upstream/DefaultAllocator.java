// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): buffer memory (none is taken).
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
