// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): HLS chunk source.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

public class HlsChunkSource {
    public static final int ADAPTIVE_MODE_SPLICE = 1;

    /**
     * Keeps no argument; ExoPlayer fetches the playlist's chunks through dataSource.
     */
    public HlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist,
                          DefaultHlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
                          PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
    }
}
