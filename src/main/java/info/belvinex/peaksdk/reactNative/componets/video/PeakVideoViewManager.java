/*
 * Exposes PeakVideoView to React Native. It creates the views, maps the url and audio props and
 * the play, pause and seekTo commands onto them, and releases each player when React drops its
 * view. One manager instance is the listener on every view it creates. Each callback builds one of
 * the five event classes, tagged with the view's id and the current wall-clock time, and hands it
 * to the UIManager's event dispatcher. getExportedCustomBubblingEventTypeConstants links each
 * event's native name to the JavaScript prop that receives it.
 */
package info.belvinex.peaksdk.reactNative.componets.video;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import info.belvinex.peaksdk.util.PeakPlayer;

import java.util.Map;

import javax.annotation.Nullable;

public class PeakVideoViewManager extends SimpleViewManager<PeakVideoView> implements PeakVideoView.OnVideoViewStateChangedListener, PeakVideoView.OnVideoViewProgressChangedListener {

    private static final String JS_CLASS_NAME = "PeakVideoView";
    private static final String PROPERTY_LOAD_URL = "url";
    private static final String PROPERTY_AUDIO_ONLY = "audio";

    /**
     * Numbers JavaScript uses for commands, published by getCommandsMap and matched in
     * receiveCommand.
     */
    private static final int COMMAND_PLAY = 1;
    private static final int COMMAND_PAUSE = 2;
    private static final int COMMAND_SEEKTO = 3;

    @Override
    public String getName() {
        return JS_CLASS_NAME;
    }

    @Override
    protected PeakVideoView createViewInstance(ThemedReactContext reactContext) {
        return new PeakVideoView(reactContext);
    }

    @Override
    public void onDropViewInstance(PeakVideoView view) {
        // This is where the manager frees each view's player, before the base class handles the
        // drop.
        view.release();
        super.onDropViewInstance(view);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, PeakVideoView view) {
        // The same manager object serves as listener for every view and tells them apart by the
        // view argument each callback receives.
        super.addEventEmitters(reactContext, view);
        view.setOnProgressChangedListener(this);
        view.setOnStateChangedListener(this);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Each key must equal getEventName of the matching event class, and the bubbled name is
        // the JavaScript prop that receives it; for example, an event named videoState reaches
        // onVideoStateChanged.
        return MapBuilder.<String, Object>builder()
                .put(PeakVideoViewStateEvent.PEAK_VIDEO_EVENT,
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onVideoStateChanged", "captured", "onVideoStateChangedCapture")))
                .put(PeakVideoViewProgressEvent.PROGRESS_EVENT,
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onProgressChanged", "captured", "onProgressChangedCapture")))
                .put(PeakVideoViewSizeChangedEvent.SIZE_EVENT,
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onVideoSizeChanged", "captured", "onVideoSizeChangedCapture")))
                .put(PeakVideoBufferingEvent.EVENT_NAME,
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onVideoBufferingStateChanged", "captured", "onVideoBufferingStateChangedCapture")))
                .put(PeakVideoViewDurationEvent.DURATION_EVENT,
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onGotDuration", "captured", "onGotDurationCapture")))
                .build();
    }

    @ReactProp(name = PROPERTY_LOAD_URL)
    public void setUrl(PeakVideoView peakVideoView, String url) {
        // Every url prop value triggers a load, which rebuilds the player if it had already left
        // IDLE.
        peakVideoView.load(url);
    }

    @ReactProp(name = PROPERTY_AUDIO_ONLY)
    public void setAudioRendering(PeakVideoView peakVideoView, boolean audioOnly) {
        peakVideoView.setAudioRendering(audioOnly);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "play", COMMAND_PLAY,
                "pause", COMMAND_PAUSE,
                "seekTo", COMMAND_SEEKTO
        );
    }

    @Override
    public void receiveCommand(PeakVideoView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        // Unknown command ids fall through the switch and do nothing; seekTo reads its position
        // from the first argument as an int.
        switch (commandId) {
            case COMMAND_PLAY:
                root.play();
                break;
            case COMMAND_PAUSE:
                root.pause();
                break;
            case COMMAND_SEEKTO:
                root.seekTo(args.getInt(0));
                break;
        }
    }

    @Override
    public void onVideoViewStateChanged(PeakVideoView videoView, PeakPlayer.State newState) {
        // The cast holds because createViewInstance builds every view with the ThemedReactContext
        // React passes in.
        ReactContext reactContext = (ReactContext) videoView.getContext();
        // getId is the view's React tag, so the event reaches this view's JavaScript component;
        // the callbacks below follow the same pattern with their own event class.
        PeakVideoViewStateEvent videoViewStateEvent = new PeakVideoViewStateEvent(videoView.getId(), System.currentTimeMillis(), newState);
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(videoViewStateEvent);
    }

    @Override
    public void onVideoSizeChanged(PeakVideoView videoView, int width, int height, float pixelWidthAspectRatio) {
        ReactContext reactContext = (ReactContext) videoView.getContext();
        PeakVideoViewSizeChangedEvent sizeChangedEvent = new PeakVideoViewSizeChangedEvent(videoView.getId(), System.currentTimeMillis(), width, height, pixelWidthAspectRatio);
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(sizeChangedEvent);
    }

    @Override
    public void onBuffering(PeakVideoView videoView, boolean started) {
        ReactContext reactContext = (ReactContext) videoView.getContext();
        PeakVideoBufferingEvent bufferingStateEvent = new PeakVideoBufferingEvent(videoView.getId(), System.currentTimeMillis(), started);
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(bufferingStateEvent);
    }

    @Override
    public void onVideoViewProgressChanged(PeakVideoView videoView, long progress) {
        ReactContext reactContext = (ReactContext) videoView.getContext();
        PeakVideoViewProgressEvent progressEvent = new PeakVideoViewProgressEvent(videoView.getId(), System.currentTimeMillis(), progress);
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(progressEvent);
    }

    @Override
    public void onVideoViewHasDuration(PeakVideoView videoView, long duration) {
        ReactContext reactContext = (ReactContext) videoView.getContext();
        PeakVideoViewDurationEvent durationEvent = new PeakVideoViewDurationEvent(videoView.getId(), System.currentTimeMillis(), duration);
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(durationEvent);
    }
}
