// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): the player. After prepare it
// stays in STATE_PREPARING (never READY), so callers keep showing their thumbnail; state changes are
// reported to listeners on the main looper; messages to renderers return at once.
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void stop();

    void release();

    void blockingSendMessage(TrackRenderer target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        /**
         * Ignores all three arguments, whereas ExoPlayer sizes the player's renderers and
         * buffering from them.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl();
        }
    }
}
