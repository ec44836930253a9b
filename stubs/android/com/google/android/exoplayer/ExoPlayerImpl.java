// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): the player behind
// ExoPlayer.Factory.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mPositionMs;

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        mState = STATE_PREPARING;
        report(false);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            mPlayWhenReady = playWhenReady;
            report(true);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        // Only stores the position, which getCurrentPosition returns as is; unlike ExoPlayer,
        // nothing seeks and the position never advances.
        mPositionMs = positionMs;
    }

    @Override
    public void stop() {
        mState = STATE_IDLE;
        report(false);
    }

    /** Nothing is reported after release. */
    @Override
    public void release() {
        mState = STATE_IDLE;
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
    }

    @Override
    public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
    }

    @Override
    public long getDuration() {
        // Always unknown here, whereas ExoPlayer gives the media's length once it is known.
        return UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        return mPositionMs;
    }

    private void report(final boolean committed) {
        final boolean playWhenReady = mPlayWhenReady;
        final int state = mState;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                    if (committed) {
                        listener.onPlayWhenReadyCommitted();
                    }
                }
            }
        });
    }
}
