// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): a URI byte source (never read).
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {
    public DefaultUriDataSource(Context context, String userAgent) {
    }

    /**
     * Ignores listener, which ExoPlayer would tell of each transfer.
     */
    public DefaultUriDataSource(Context context, BandwidthMeter listener, String userAgent) {
    }
}
