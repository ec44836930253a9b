/*
 * Defines the player contract, together with the shared state and listener plumbing that a
 * concrete player drives. Subclasses change state through setState and report progress, duration,
 * size and buffering events through the protected notify helpers. Each helper walks its weakly
 * held listener list on the calling thread. Factory builds the concrete player, passing in whether
 * local video lookup is enabled, read from a boolean resource.
 */
package info.belvinex.peaksdk.util;

import android.content.Context;
import android.view.View;

import info.belvinex.peaksdk.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

public abstract class PeakPlayer {

	/**
	 * PLAY_CALLED_NO_SURFACE marks a play request waiting for a surface, and NO_SURFACE follows a
	 * destroyed surface.
	 */
	public enum State {
		IDLE, WAITING_FOR_SURFACE, NO_SURFACE, PLAY_CALLED_NO_SURFACE, LOADED, LOADING, ERROR, LOADING_ERROR,
		READY, PLAYING, PAUSED, FINISHED, DESTROYED
	}

	public interface OnProgressChangedListener {
		void onProgressChanged(PeakPlayer mediaPlayer, long progress);
		void onHasDuration(PeakPlayer mediaPlayer, long duration);
	}

	public interface OnStateChangedListener {
		void onStateChanged(PeakPlayer mediaPlayer, State state);
		void onVideoSizeChanged(PeakPlayer mediaPlayer, int width, int height, float pixelWidthAspectRatio);
		void onEvent(PeakPlayer mediaPlayer, Event event);
	}

	public enum Event {
		BUFFERING_STARTED, BUFFERING_ENDED
	}

	private State mState = State.IDLE;
	/**
	 * Listeners are held weakly, so a listener with no other strong reference can stop receiving
	 * callbacks. Both lists are changed through WeakRefUtils.
	 */
	private List<WeakReference<OnStateChangedListener>> mOnStateChangedListeners = new ArrayList<>();
	private List<WeakReference<OnProgressChangedListener>> mOnProgressChangedListeners = new ArrayList<>();


	public void addOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
		WeakRefUtils.addWeakReference(mOnStateChangedListeners, onStateChangedListener);
	}

	public void removeOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
		WeakRefUtils.removeWeakReference(mOnStateChangedListeners, onStateChangedListener);
	}

	public void addOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
		WeakRefUtils.addWeakReference(mOnProgressChangedListeners, onProgressChangedListener);
	}

	public void removeOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
		WeakRefUtils.removeWeakReference(mOnProgressChangedListeners, onProgressChangedListener);
	}

	protected void notifyStateChange() {
		// Null or cleared references are skipped, not removed; each notify helper below walks its
		// list in the same way.
		for (WeakReference<OnStateChangedListener> wl : mOnStateChangedListeners) {
			OnStateChangedListener listener = wl == null ? null : wl.get();
			if (listener != null) {
				listener.onStateChanged(this, mState);
			}
		}
	}

	protected void notifySizeChanged(int width, int height, float pixelWidthAspectRatio) {
		for (WeakReference<OnStateChangedListener> wl : mOnStateChangedListeners) {
			OnStateChangedListener listener = wl == null ? null : wl.get();
			if (listener != null) {
				listener.onVideoSizeChanged(this, width, height, pixelWidthAspectRatio);
			}
		}
	}

	/**
	 * Buffering events go to the state listeners, not to the progress listeners.
	 */
	protected void notifyEvent(Event event) {
		for (WeakReference<OnStateChangedListener> wl : mOnStateChangedListeners) {
			OnStateChangedListener listener = wl == null ? null : wl.get();
			if (listener != null) {
				listener.onEvent(this, event);
			}
		}
	}

	protected void notifyProgressChanged(long progress) {
		for (WeakReference<OnProgressChangedListener> wl : mOnProgressChangedListeners) {
			OnProgressChangedListener listener = wl == null ? null : wl.get();
			if (listener != null) {
				listener.onProgressChanged(this, progress);
			}
		}

	}

	protected void notifyDuration(long duration) {
		for (WeakReference<OnProgressChangedListener> wl : mOnProgressChangedListeners) {
			OnProgressChangedListener listener = wl == null ? null : wl.get();
			if (listener != null) {
				listener.onHasDuration(this, duration);
			}
		}
	}

	public State getState() {
		return mState;
	}

	/**
	 * Notifies even when the new state equals the old one, so two setState(PLAYING) calls fire two
	 * callbacks. Example: from LOADING_ERROR, setState(LOADING) is dropped with no log or
	 * callback, while setState(LOADED) is applied.
	 */
	public void setState(State state) {
		if (mState == State.LOADING_ERROR) {

			// after a loading error only a new LOADED state is accepted
			if (state == State.LOADED) {
				mState = state;
				Logger.debug("setting state to {}", mState);
				notifyStateChange();
			}
		} else {
			mState = state;
			Logger.debug("setting state to {}", mState);
			notifyStateChange();
		}
	}


	/**
	 * Does nothing here; PeakExoPlayer adopts a TextureView passed in.
	 */
	public void overrideView(View overrideView) {
		// override in child class
	}

	public abstract void load(String url);

	public abstract View getView();

	public abstract void seekTo(long millis);

	public abstract void play();

	public abstract void pause();

	public abstract void stop();

	public abstract void release();

	public static class Factory {

		public static PeakPlayer newInstance(Context context, boolean withAudio) {

			// R.bool.enable_local_video_lookup decides whether file names are first looked up
			// among the bundled assets.
			return new PeakExoPlayer(context, withAudio, context.getResources().getBoolean(R.bool.enable_local_video_lookup));
		}
	}
}
