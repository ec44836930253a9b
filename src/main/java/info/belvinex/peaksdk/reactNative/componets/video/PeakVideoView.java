/*
 * Wraps a PeakPlayer in a FrameLayout so it can be placed as a React Native view, with the
 * player's view as the child filling the layout. The view registers itself for the player's state
 * and progress callbacks. It drops or handles the surface-related states itself and forwards the
 * rest to the two listener interfaces at the bottom, which the view manager implements. load and
 * setAudioRendering may throw away the current player and build a new one, detaching listeners
 * first and attaching them to the new instance.
 */
package info.belvinex.peaksdk.reactNative.componets.video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import info.belvinex.peaksdk.util.PeakPlayer;

import org.pmw.tinylog.Logger;

public class PeakVideoView extends FrameLayout implements PeakPlayer.OnStateChangedListener, PeakPlayer.OnProgressChangedListener {

    private PeakPlayer mPlayer;
    /**
     * Last URL passed to load, kept so play can load it again after a loading error.
     */
    private String mUrl;
    private OnVideoViewStateChangedListener mOnVideoViewStateChangedListener;
    private OnVideoViewProgressChangedListener mOnVideoViewProgressChangedListener;

    public PeakVideoView(Context context) {
        this(context, null);
    }

    public PeakVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayerView(context);
    }

    /**
     * Builds a player with the factory's second argument true, attaches its view to fill this
     * layout and subscribes this view to its callbacks; load calls it again when rebuilding.
     */
    private void initPlayerView(Context context) {
        mPlayer = PeakPlayer.Factory.newInstance(context, true);
        addView(mPlayer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlayer.addOnStateChangedListener(this);
        mPlayer.addOnProgressChangedListener(this);
        setBackgroundColor(Color.BLACK);
    }

    public void load(String url) {
        Logger.debug("loading {}", url);
        // only reload if already loaded
        if(mPlayer.getState() != PeakPlayer.State.IDLE) {
            // Listeners come off before release so callbacks from the old player stop reaching
            // this view; the old child is then removed and a new player built, so each later URL
            // gets a fresh player.
            mPlayer.removeOnStateChangedListener(this);
            mPlayer.removeOnProgressChangedListener(this);
            mPlayer.release();
            removeAllViews();
            initPlayerView(getContext());
        }
        mUrl = url;
        mPlayer.load(url);
    }

    /**
     * Only false changes anything, and only while the player is IDLE: it is released and rebuilt
     * with the factory's second argument false, repeating initPlayerView's attach steps. true, or
     * false after loading began, only logs a warning.
     */
    public void setAudioRendering(boolean audio) {
        if(!audio) {
            if (mPlayer.getState() == PeakPlayer.State.IDLE) {
                mPlayer.removeOnProgressChangedListener(this);
                mPlayer.removeOnStateChangedListener(this);
                mPlayer.release();
                mPlayer = PeakPlayer.Factory.newInstance(getContext(), false);
                removeAllViews();
                addView(mPlayer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mPlayer.addOnStateChangedListener(this);
                mPlayer.addOnProgressChangedListener(this);
                setBackgroundColor(Color.BLACK);
            }
            else {
                Logger.warn("Tried to make PeakVideoView audio only when player is not idle, ignoring");
            }
        }
        else {
            Logger.warn("Tried to make PeakVideoView non audio only which is the default behavior");
        }
    }

    public void play() {
        // After a loading error with a stored URL, play is requested first and the stored URL is
        // then loaded again on the same player, without the rebuild that load performs.
        if(mPlayer.getState() == PeakPlayer.State.LOADING_ERROR && !TextUtils.isEmpty(mUrl)) {
            mPlayer.play();
            mPlayer.load(mUrl);
        } else {
            mPlayer.play();
        }
    }

    public void pause() {
        mPlayer.pause();
    }

    public void setOnStateChangedListener(OnVideoViewStateChangedListener listener) {
        mOnVideoViewStateChangedListener = listener;
    }

    public void setOnProgressChangedListener(OnVideoViewProgressChangedListener listener) {
        mOnVideoViewProgressChangedListener = listener;
    }

    /**
     * NO_SURFACE is dropped. PLAY_CALLED_NO_SURFACE, and WAITING_FOR_SURFACE while the player view
     * is not a child here, re-attach the view instead of being forwarded. Every other state is
     * passed on, including WAITING_FOR_SURFACE when the view is already a child here.
     */
    @Override
    public void onStateChanged(PeakPlayer player, PeakPlayer.State newState) {
        // ignore state changes regarding no surface
        if(newState == PeakPlayer.State.NO_SURFACE) {
            return;
        }

        if(newState == PeakPlayer.State.PLAY_CALLED_NO_SURFACE) {
            removeAllViews();
            if(player.getView().getParent() == null) {
                addView(player.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                requestLayout();
                player.getView().requestLayout();
            }
        }
        else if(newState == PeakPlayer.State.WAITING_FOR_SURFACE
                && (player.getView().getParent() == null || player.getView().getParent() != this)) {
            Logger.info("WAITING_FOR_SURFACE caught - re-adding view w={}, h={}", getWidth(), getHeight());
            // Children are cleared first, and the player view is added back only if it has no
            // parent, so if it sits in another layout this view is left empty.
            removeAllViews();
            if(player.getView().getParent() == null) {
                addView(player.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                requestLayout();
                player.getView().requestLayout();
            }
        }
        else {
            if(mOnVideoViewStateChangedListener != null) {
                mOnVideoViewStateChangedListener.onVideoViewStateChanged(this, newState);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(PeakPlayer player, int width, int height, float pixelWidthAspectRatio) {
        if(mOnVideoViewStateChangedListener != null) {
            mOnVideoViewStateChangedListener.onVideoSizeChanged(this, width, height, pixelWidthAspectRatio);
        }
    }

    /**
     * Every player event becomes a buffering report: true for BUFFERING_STARTED, false for any
     * other event.
     */
    @Override
    public void onEvent(PeakPlayer player, PeakPlayer.Event event) {
        if(mOnVideoViewStateChangedListener != null) {
            mOnVideoViewStateChangedListener.onBuffering(this, event == PeakPlayer.Event.BUFFERING_STARTED);
        }
    }

    @Override
    public void onProgressChanged(PeakPlayer player, long progress) {
        if(mOnVideoViewProgressChangedListener != null) {
            mOnVideoViewProgressChangedListener.onVideoViewProgressChanged(this, progress);
        }
    }

    @Override
    public void onHasDuration(PeakPlayer player, long duration) {
        if(mOnVideoViewProgressChangedListener != null) {
            mOnVideoViewProgressChangedListener.onVideoViewHasDuration(this, duration);
        }
    }

    public void seekTo(int position) {
        mPlayer.seekTo(position);
    }

    /**
     * mPlayer keeps pointing at the released player afterwards; nothing here recreates it.
     */
    public void release() {
        if(mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            removeAllViews();
        }
    }

    public interface OnVideoViewStateChangedListener {
        public void onVideoViewStateChanged(PeakVideoView videoView, PeakPlayer.State newState);
        public void onVideoSizeChanged(PeakVideoView videoView, int width, int height, float pixelWidthAspectRatio);
        public void onBuffering(PeakVideoView videoView, boolean started);
    }

    public interface OnVideoViewProgressChangedListener {
        public void onVideoViewHasDuration(PeakVideoView videoView, long duration);
        public void onVideoViewProgressChanged(PeakVideoView videoView, long progress);
    }
}
