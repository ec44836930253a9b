// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): HLS sample source (its load
// events never fire, as nothing is loaded).
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

public class HlsSampleSource implements SampleSource {
    /**
     * Keeps no argument: chunkSource is never polled and eventHandler is never posted to, unlike
     * ExoPlayer, which loads chunks and reports each load to eventListener.
     */
    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
                           Handler eventHandler, EventListener eventListener, int eventSourceId) {
    }

    public interface EventListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
                           long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                             long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }
}
