// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): a variant of a master playlist.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;

/**
 * Not a FormatWrapper, unlike ExoPlayer's Variant.
 */
public final class Variant {
    public final String url;
    public final Format format;

    public Variant(String url, Format format) {
        this.url = url;
        this.format = format;
    }
}
