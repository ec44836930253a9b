// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): reads nothing, so the playlist
// is a media playlist for the URL.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {
    @Override
    public HlsPlaylist parse(String connectionUrl) {
        return new HlsPlaylist(connectionUrl);
    }
}
