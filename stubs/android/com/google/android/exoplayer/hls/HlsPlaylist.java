// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): an HLS playlist (as nothing is
// fetched, a plain media playlist known only by its URL).
package com.google.android.exoplayer.hls;

/**
 * Has no type field, unlike ExoPlayer's.
 */
public class HlsPlaylist {
    public final String baseUri;

    public HlsPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }
}
