// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): an HLS master playlist.
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {
    public final List<Variant> variants;

    public HlsMasterPlaylist(String baseUri, List<Variant> variants) {
        super(baseUri);
        this.variants = variants;
    }
}
