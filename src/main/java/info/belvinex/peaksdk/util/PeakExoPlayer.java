/*
 * Plays an HLS stream or an MP4/MOV file through ExoPlayer into a TextureView, and maps player,
 * loader, renderer and surface callbacks onto PeakPlayer states and listener events. load picks
 * the route from the URL: HLS first fetches the playlist on the main looper through a
 * ManifestLoader, and onManifestLoaded then builds the renderers, while a file builds them at once
 * in loadMpeg. The video renderer gets a surface, and the player is prepared, only once a
 * SurfaceTexture exists. Until then the state records WAITING_FOR_SURFACE or
 * PLAY_CALLED_NO_SURFACE, and onSurfaceTextureAvailable finishes the job. A main-looper Handler
 * drives the progress reports while the state is PLAYING.
 */
package info.belvinex.peaksdk.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.webkit.URLUtil;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.VideoFormatSelectorUtil;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.pmw.tinylog.Logger;

public class PeakExoPlayer extends PeakPlayer implements ExoPlayer.Listener, HlsSampleSource.EventListener,
		MediaCodecVideoTrackRenderer.EventListener, TextureView.SurfaceTextureListener {


	/**
	 * URL actually loaded, after the local asset lookup may have replaced the one passed to load.
	 */
	private String mUrl;
	/**
	 * Set by onSurfaceTextureAvailable and cleared by onSurfaceTextureDestroyed; play starts
	 * playback only while it is true.
	 */
	private boolean mSurfaceReady = false;
	/**
	 * Guards prepare so the same renderers are not prepared twice; load resets it for each new
	 * URL.
	 */
	private boolean mPrepared = false;

	/**
	 * Reposts itself every DELAY_MILLIS (500 ms) and stops by itself once the state leaves
	 * PLAYING. pause, stop and release also remove it.
	 */
	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (getState() == State.PLAYING) {
				notifyProgressChanged(mExoPlayer.getCurrentPosition());
				mHandler.postDelayed(this, DELAY_MILLIS);
			}
		}
	};

	/**
	 * When true, lookupLocalAsset tries to swap the URL for a bundled asset with the same file
	 * name.
	 */
	private final boolean mLocalLookup;


	/**
	 * Fetches one HLS playlist and hands the result or the error back to the player. It holds the
	 * player only weakly, so a pending fetch does not keep it alive. Once cancelled, it drops its
	 * result instead of delivering it.
	 */
	private static class ManifestLoader implements ManifestFetcher.ManifestCallback<HlsPlaylist> {
		private String mUrl;
		private Context mContext;
		private ManifestFetcher<HlsPlaylist> mManifestFetcher;
		private WeakReference<PeakExoPlayer> mParent;
		private boolean mCancelled = false;

		public ManifestLoader(PeakExoPlayer parent, Context context, String url) {
			mUrl = url;
			mContext = context;
			mParent = new WeakReference<>(parent);
		}

		public void load() {
			HlsPlaylistParser parser = new HlsPlaylistParser();
			mManifestFetcher = new ManifestFetcher<>(mUrl,
					new DefaultUriDataSource(mContext, USER_AGENT), parser);
			// singleLoad delivers the callbacks on the main looper, the same thread as mHandler
			// and the surface callbacks.
			mManifestFetcher.singleLoad(Looper.getMainLooper(), this);
		}

		public void cancel() {
			mCancelled = true;
		}

		@Override
		public void onSingleManifest(HlsPlaylist manifest) {
			if (!mCancelled) {
				PeakExoPlayer parent = mParent.get();
				if (parent != null) {
					parent.onManifestLoaded(manifest);
				}
			}
		}

		@Override
		public void onSingleManifestError(IOException e) {
			if (!mCancelled) {
				PeakExoPlayer parent = mParent.get();
				if (parent != null) {
					// Source id 0 stands for the manifest fetch. onLoadError sets LOADING_ERROR,
					// which setState then holds until a LOADED arrives.
					parent.onLoadError(0, e);
				}
			}
		}
	}

	private Context mContext;

	private TextureView mSurface;
	private Handler mHandler;
	private ExoPlayer mExoPlayer;
	/**
	 * Cleared on each load, so the first STATE_READY of that load reports READY and the duration.
	 */
	private boolean mReady = false;
	/**
	 * True between a STATE_BUFFERING callback and the next STATE_READY, so only a buffering spell
	 * reports BUFFERING_ENDED.
	 */
	private boolean mBuffering = false;
	/**
	 * Either 1 or 2, fixed at construction. It also sizes mRenderers and the replacement player
	 * that release creates.
	 */
	private int mRendererCount;

	/**
	 * Renderers for the current URL: TYPE_VIDEO is set on every build and TYPE_AUDIO only with
	 * audio. The field stays null until a load builds them.
	 */
	TrackRenderer[] mRenderers;

	/**
	 * Latest HLS loader, kept so that the next load or release can cancel it.
	 */
	private ManifestLoader mCurrentManifestLoader;

	private static final String USER_AGENT = "BelviNex/Android/hls/0.1";
	private static final String USER_AGENT_MPEG = "BelviNex/Android/mp4/0.1";

	private static final int RENDERER_COUNT_WITHAUDIO = 2;
	private static final int RENDERER_COUNT_NOAUDIO = 1;

	private static final int DELAY_MILLIS = 500;
	/**
	 * 256 segments of 64 KiB give each sample source a buffer of 16,777,216 bytes (16 MiB).
	 */
	private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
	private static final int BUFFER_SEGMENTS = 256;

	/**
	 * Indices into mRenderers; they match the track indices that ExoPlayer receives.
	 */
	private static final int TYPE_VIDEO = 0;
	private static final int TYPE_AUDIO = 1;

	public PeakExoPlayer(Context context, boolean withAudio, boolean localLookup) {
		mContext = context;
		mRendererCount = withAudio ? RENDERER_COUNT_WITHAUDIO : RENDERER_COUNT_NOAUDIO;
		// After the renderer count come the milliseconds of buffered media needed to start (1000)
		// and to resume after a rebuffer (5000).
		mExoPlayer = ExoPlayer.Factory.newInstance(mRendererCount,
				1000, 5000);
		mExoPlayer.addListener(this);
		mSurface = new TextureView(context);
		mSurface.setSurfaceTextureListener(this);
		// Main-looper handler that runs the progress chain.
		mHandler = new Handler(Looper.getMainLooper());
		mLocalLookup = localLookup;

	}

	@Override
	public void overrideView(View view) {
		super.overrideView(view);

		if (view instanceof TextureView) {
			// The new view becomes the render target, and its SurfaceTexture callbacks come here;
			// a view of any other type is left to the base class.
			mSurface = (TextureView) view;
			mSurface.setSurfaceTextureListener(this);
		}
	}

	@Override
	public void stop() {
		// Only the player and the progress chain stop; the state is left unchanged.
		mExoPlayer.stop();
		mHandler.removeCallbacks(mProgressRunnable);
	}

	@Override
	public void play() {

		// While the surface is gone, play becomes a pending request that onSurfaceTextureAvailable
		// starts.
		if (getState() == State.NO_SURFACE) {
			setState(State.PLAY_CALLED_NO_SURFACE);
		} else {
			if (mSurfaceReady) {
				mExoPlayer.setPlayWhenReady(true);
				setState(State.PLAYING);
				// One progress chain at a time, also when play is called again.
				mHandler.removeCallbacks(mProgressRunnable);
				mHandler.post(mProgressRunnable);
			} else {
				setState(State.PLAY_CALLED_NO_SURFACE);
			}
		}
	}

	/**
	 * Looks for a bundled copy of the video under the "videos" assets folder.
	 *
	 * @param url
	 * @return new url (or same if nothing found)
	 */
	private String lookupLocalAsset(String url) {

		String out = url;

		if (mLocalLookup && !StringUtils.isEmpty(url)) {

			String fName = URLUtil.guessFileName(url, null, null);
			if (!TextUtils.isEmpty(fName)) {
			
				// Make sure the asset exists
				try {

					// Opening and at once closing the asset only proves that it exists.
					mContext.getAssets().open("videos/" + fName).close();

					out = "asset:///videos/" + fName;

				} catch (Exception e) {

					Logger.error(e);
				}
			}
		}

		return out;
	}



	@Override
	public void load(String url) {

		mPrepared = false;
		mUrl = lookupLocalAsset(url);

		mReady = false;

		Logger.info ("{} loading {}", getClass().getSimpleName(), mUrl);

		// Cancels the previous loader so a manifest from an earlier load cannot rebuild the
		// renderers for the new URL, whether that is a stream or a file.
		if (mCurrentManifestLoader != null) {
			mCurrentManifestLoader.cancel();
		}

		// A URL that is neither HLS nor ends in mp4 or mov leaves the state and the renderers as
		// they were. After a LOADING_ERROR, the setState(LOADING) calls below have no effect, and
		// the state waits for LOADED.
		if (isHls(mUrl)) {

			// hls is checked first, before the mp4/mov extensions
			setState(State.LOADING);
			loadHls(mUrl);

		} else if (mUrl.endsWith("mp4") || mUrl.endsWith("mov")) {

			setState(State.LOADING);
			loadMpeg(mUrl);
		}
	}

	/**
	 * Example: a URL ending in index.m3u8?token=abc does not end in m3u8, but getLastPathSegment
	 * leaves out the query and returns index.m3u8, so the URL counts as HLS.
	 */
	private boolean isHls(String url) {

		boolean result = true;

		if (!url.endsWith("m3u8")) {

			Uri uri = Uri.parse(url);
			String lastPathSegment = uri.getLastPathSegment();

			result = lastPathSegment != null && lastPathSegment.endsWith("m3u8");
		}

		return result;
	}

	private void loadMpeg(String url) {

		// setup
		Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

		// All sample data goes into one allocator of 64 KiB segments, and the sample source caps
		// it at 16 MiB.
		Handler mainHandler = new Handler(Looper.getMainLooper());

		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);
		DataSource dataSource = new DefaultUriDataSource(mContext, bandwidthMeter, USER_AGENT_MPEG);
		ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(url), dataSource, allocator,
		                                                               BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE);

		// video renderer
		MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(mContext, sampleSource,
		                                                                              MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler, this, 50);

		mRenderers = new TrackRenderer[mRendererCount];
		mRenderers[TYPE_VIDEO] = videoRenderer;

		if (mRendererCount == RENDERER_COUNT_WITHAUDIO) {
			// Both renderers read the one sample source, which carries the file's video and audio
			// tracks.
			MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
			mRenderers[TYPE_AUDIO] = audioRenderer;
		}

		if (mSurface.getSurfaceTexture() != null) {

			// blockingSendMessage waits until the renderer has the surface, so prepare starts with
			// a render target in place.
			mExoPlayer.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, new Surface(mSurface.getSurfaceTexture()));
			if (!mPrepared) {
				mExoPlayer.prepare(mRenderers);
				mPrepared = true;
			}
			setState(State.LOADED);
		} else {
			// With no texture yet, onSurfaceTextureAvailable will later attach the surface and
			// prepare.
			setState(State.WAITING_FOR_SURFACE);
		}

	}

	private void loadHls(String url) {

		// Replaces the previous loader, which load has already cancelled.
		mCurrentManifestLoader = new ManifestLoader(this, mContext, url);
		mCurrentManifestLoader.load();
	}

	@Override
	public void pause() {
		mExoPlayer.setPlayWhenReady(false);
		setState(State.PAUSED);
		mHandler.removeCallbacks(mProgressRunnable);
	}

	@Override
	public View getView() {
		return mSurface;
	}

	@Override
	public void release() {
		// The released player is dropped, and a fresh one with the same renderer count and
		// listener takes its place, so this object can load again. mRenderers and the state are
		// kept.
		mExoPlayer.release();
		mHandler.removeCallbacks(mProgressRunnable);
		// A manifest still loading would otherwise prepare the fresh player below.
		if (mCurrentManifestLoader != null) {
			mCurrentManifestLoader.cancel();
		}
		mExoPlayer = ExoPlayer.Factory.newInstance(mRendererCount, 1000, 5000);
		mExoPlayer.addListener(this);
	}

	@Override
	public void seekTo(long progress) {
		// Position in milliseconds, passed straight to ExoPlayer.
		mExoPlayer.seekTo(progress);
	}

	/**
	 * Runs on the main looper once an HLS fetch that was not cancelled succeeds. A master playlist
	 * must offer at least one variant that this display and its decoders can handle. If it offers
	 * none, or if the decoder query throws, the state becomes ERROR and no renderers are built. A
	 * media playlist skips that check.
	 */
	private void onManifestLoaded(HlsPlaylist manifest) {

		Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

		LoadControl loadControl = new DefaultLoadControl(allocator);

		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

		if (manifest instanceof HlsMasterPlaylist) {

			HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) manifest;

			int[] variantIndices;

			try {
				variantIndices = VideoFormatSelectorUtil.selectVideoFormatsForDefaultDisplay(
						mContext, masterPlaylist.variants, null, false);

			} catch (MediaCodecUtil.DecoderQueryException e) {
				setState(State.ERROR);
				return;
			}
			if (variantIndices.length == 0) {
				setState(State.ERROR);
				return;
			}
		}

		Handler mainHandler = new Handler(Looper.getMainLooper());

		DataSource dataSource = new DefaultUriDataSource(mContext, bandwidthMeter, USER_AGENT);
		// The chunk source and its data source share one bandwidth meter, whose estimate guides
		// the choice of variant.
		HlsChunkSource chunkSource = new HlsChunkSource(true, dataSource, manifest,
		                                                DefaultHlsTrackSelector.newDefaultInstance(mContext), bandwidthMeter, new PtsTimestampAdjusterProvider(), HlsChunkSource.ADAPTIVE_MODE_SPLICE);

		HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl,
		                                                   BUFFER_SEGMENTS *
		                                                   BUFFER_SEGMENT_SIZE, mainHandler,
		                                                   this, 2120);
		MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(mContext, sampleSource,
		                                                                              MediaCodecSelector.DEFAULT,
		                                                                              MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
		                                                                              5000, mainHandler, this,
		                                                                              50);

		mRenderers = new TrackRenderer[mRendererCount];
		mRenderers[TYPE_VIDEO] = videoRenderer;

		if (mRendererCount == RENDERER_COUNT_WITHAUDIO) {
			MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
			mRenderers[TYPE_AUDIO] = audioRenderer;
		}

		if (mSurface.getSurfaceTexture() != null) {

			mExoPlayer.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, new Surface(mSurface.getSurfaceTexture()));
			// No mPrepared check is needed here, because load reset it and these renderers are
			// new.
			mExoPlayer.prepare(mRenderers);
			mPrepared = true;
			// A play asked for before the surface came starts now.
			if (getState() == State.PLAY_CALLED_NO_SURFACE) {
				play();
			} else {
				setState(State.LOADED);
			}
		} else if (getState() != State.PLAY_CALLED_NO_SURFACE) {
			// A pending play stays pending, so onSurfaceTextureAvailable starts it.
			setState(State.WAITING_FOR_SURFACE);
		}
	}

	/**
	 * Example after a load: BUFFERING sets mBuffering and fires BUFFERING_STARTED. The first READY
	 * then sets READY, fires BUFFERING_ENDED and reports the duration. A later BUFFERING followed
	 * by READY fires STARTED and then ENDED, with no change of state. ENDED sets FINISHED.
	 */
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// Only the first STATE_READY after a load reports READY, plus the duration when it is
		// known. A READY after buffering, the first one too, reports BUFFERING_ENDED.
		if ((playbackState == ExoPlayer.STATE_READY)
		    && !mReady) {
			if (!mReady) {
				mReady = true;
				setState(State.READY);
			}
			if (mBuffering) {
				mBuffering = false;
				notifyEvent(Event.BUFFERING_ENDED);
			}

			if (mExoPlayer.getDuration() != ExoPlayer.UNKNOWN_TIME) {
				notifyDuration(mExoPlayer.getDuration());
			}

		} else if (playbackState == ExoPlayer.STATE_ENDED) {
			setState(State.FINISHED);
		} else if (mBuffering && (playbackState == ExoPlayer.STATE_READY)) {
			mBuffering = false;
			notifyEvent(Event.BUFFERING_ENDED);
		}

		// Checked apart from the branches above, so every BUFFERING callback fires
		// BUFFERING_STARTED, repeats included.
		if (playbackState == ExoPlayer.STATE_BUFFERING) {
			mBuffering = true;
			notifyEvent(Event.BUFFERING_STARTED);
		}
	}

	@Override
	public void onPlayWhenReadyCommitted() {

	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {

		// Any playback error moves to ERROR, which setState, unlike LOADING_ERROR, lets later
		// states replace.
		setState(State.ERROR);
	}

	@Override
	public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {

	}

	@Override
	public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
	}

	@Override
	public void onLoadCanceled(int sourceId, long bytesLoaded) {

	}

	@Override
	public void onLoadError(int sourceId, IOException e) {
		// Reached from the manifest fetch and from the HlsSampleSource built with this object as
		// its listener.
		setState(State.LOADING_ERROR);
	}

	@Override
	public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

	}

	@Override
	public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {

	}

	@Override
	public void onDroppedFrames(int count, long elapsed) {

	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		// Passes the renderer's size straight to the state listeners; unappliedRotationDegrees is
		// not passed on.
		notifySizeChanged(width, height, pixelWidthHeightRatio);
	}

	@Override
	public void onDrawnToSurface(Surface surface) {

		// Gives listeners a position as soon as the renderer reports drawing to the surface,
		// without waiting for the 500 ms chain.
		notifyProgressChanged(mExoPlayer.getCurrentPosition());
	}

	@Override
	public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {

	}

	@Override
	public void onCryptoError(MediaCodec.CryptoException e) {

	}

	@Override
	public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {

	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

		Logger.debug("onSurfaceTextureAvailable !");

		// Recorded first, so a later play sees the surface even when no renderers exist yet;
		// loadMpeg and onManifestLoaded find the texture themselves.
		mSurfaceReady = true;

		if (mRenderers != null && mRenderers[TYPE_VIDEO] != null) {

			// The two cases exclude each other. Without a pending play, it attaches the surface,
			// prepares if needed and turns WAITING_FOR_SURFACE into LOADED. With a pending play,
			// it attaches, prepares and starts playing.
			if (getState() != State.PLAY_CALLED_NO_SURFACE && mSurface != null) {
				mExoPlayer.blockingSendMessage(mRenderers[TYPE_VIDEO], MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, new Surface(mSurface.getSurfaceTexture()));
				if (!mPrepared) {
					mExoPlayer.prepare(mRenderers);
					mPrepared = true;
				}
				if (getState() == State.WAITING_FOR_SURFACE) {
					setState(State.LOADED);
				}
			}
			if (getState() == State.PLAY_CALLED_NO_SURFACE) {

				mExoPlayer.blockingSendMessage(mRenderers[TYPE_VIDEO], MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, new Surface(mSurface.getSurfaceTexture()));
				if (!mPrepared) {
					mExoPlayer.prepare(mRenderers);
					mPrepared = true;
				}
				mExoPlayer.setPlayWhenReady(true);
				setState(State.PLAYING);
				mHandler.post(mProgressRunnable);
			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

		Logger.debug("onSurfaceTextureDestroyed !");

		if (mExoPlayer != null && mRenderers != null) {
			// Detaches the video renderer and waits, so that it stops drawing before the texture
			// goes away.
			mExoPlayer.blockingSendMessage(mRenderers[TYPE_VIDEO], MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, null);
		}

		// A pending play stays pending for the next surface.
		if (getState() != State.PLAY_CALLED_NO_SURFACE) {
			setState(State.NO_SURFACE);
		}

		mSurfaceReady = false;

		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
