// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): the video renderer.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    /**
     * Keeps none of its arguments, whereas ExoPlayer decodes the source and reports to
     * eventListener on eventHandler.
     */
    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector selector,
                                        int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler,
                                        EventListener eventListener, int maxDroppedFrameCountToNotify) {
    }

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }
}
