// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): buffering control.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

public class DefaultLoadControl implements LoadControl {
    /**
     * Ignores the allocator, which ExoPlayer's load control hands out buffers from.
     */
    public DefaultLoadControl(Allocator allocator) {
    }
}
