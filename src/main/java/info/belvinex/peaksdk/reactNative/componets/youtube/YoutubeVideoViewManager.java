/*
 * Exposes YoutubeVideoView to React Native under the name YoutubeVideoView. The youtubeId prop
 * calls load, and the play, pause, seekTo and sizeChanged commands go to the view's matching
 * methods. In addEventEmitters the manager registers itself as each view's state and progress
 * listener, then turns every callback into a bubbling event sent through the UIManager's event
 * dispatcher. The exported constants map those events to the JS props onYoutubeVideoStateChanged
 * and onYoutubeProgressChanged.
 */
package info.belvinex.peaksdk.reactNative.componets.youtube;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * One manager serves all its views, so the listener methods take the view from their arguments
 * rather than from a field.
 */
public class YoutubeVideoViewManager extends SimpleViewManager<YoutubeVideoView>
    implements YoutubeVideoView.OnYoutubeVideoViewStateChangedListener,
    YoutubeVideoView.OnYoutubeVideoViewProgressChangedListener {

  private static final String JS_CLASS_NAME = "YoutubeVideoView";
  private static final String PROPERTY_LOAD_ID = "youtubeId";

  @Override
  public String getName() {
    return JS_CLASS_NAME;
  }

  @Override
  protected YoutubeVideoView createViewInstance(ThemedReactContext reactContext) {
    return new YoutubeVideoView(reactContext);
  }

  @ReactProp(name = PROPERTY_LOAD_ID)
  public void setYoutubeId(YoutubeVideoView youtubeVideoView, String id) {
    // Before the view's page has loaded, load only stores the id, and a later id replaces it.
    youtubeVideoView.load(id);
  }

  private static final int COMMAND_PLAY = 1;
  private static final int COMMAND_PAUSE = 2;
  private static final int COMMAND_SEEKTO = 3;
  private static final int COMMAND_SIZE_CHANGED = 4;

  /**
   * The numbers here are what JS sends back as commandId, so they must match the switch below.
   */
  @Nullable @Override public Map<String, Integer> getCommandsMap() {
    return MapBuilder.of("play", COMMAND_PLAY, "pause", COMMAND_PAUSE, "seekTo", COMMAND_SEEKTO,
        "sizeChanged", COMMAND_SIZE_CHANGED);
  }

  @Override public void receiveCommand(YoutubeVideoView root, int commandId,
      @Nullable ReadableArray args) {
    super.receiveCommand(root, commandId, args);
    // Unknown command ids match no case and do nothing.
    switch (commandId) {
      case COMMAND_PLAY:
        root.play();
        break;
      case COMMAND_PAUSE:
        root.pause();
        break;
      case COMMAND_SEEKTO:
        // The first argument is multiplied by 10 and truncated before being passed on as seconds,
        // e.g. 4.25 becomes 42.
        Double currentTime = (args.getDouble(0) * 10);
        root.seekTo(currentTime.intValue());
        break;
      case COMMAND_SIZE_CHANGED:
        // Width and height arrive as doubles and are truncated, e.g. 320.6 by 180.2 gives
        // setSize(320, 180).
        root.containerSizeChanged(Double.valueOf(args.getDouble(0)).intValue(), Double.valueOf(args.getDouble(1)).intValue());
        break;
    }
  }

  @Nullable
  @Override
  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
    // The keys must equal each event's EVENT_NAME, so the constants are read from the event
    // classes.
    return MapBuilder.<String, Object>builder()
        .put(YoutubeVideoViewStateChangedEvent.EVENT_NAME, MapBuilder.of("phasedRegistrationNames",
            MapBuilder.of("bubbled", "onYoutubeVideoStateChanged", "captured",
                "onYoutubeVideoStateChangedCapture")))
        .put(YoutubeVideoViewProgressChangedEvent.EVENT_NAME, MapBuilder.of("phasedRegistrationNames",
            MapBuilder.of("bubbled", "onYoutubeProgressChanged", "captured",
                "onYoutubeProgressChangedCapture")))
        .build();
  }

  @Override protected void addEventEmitters(ThemedReactContext reactContext,
      YoutubeVideoView youtubeVideoView) {
    super.addEventEmitters(reactContext, youtubeVideoView);
    // The manager itself is the listener for every view, which is why it implements both
    // interfaces.
    youtubeVideoView.setOnYoutubeVideoViewStateChangedListener(this);
    youtubeVideoView.setOnYoutubeVideoViewProgressChangedListener(this);
  }

  @Override public void onYoutubeVideoViewStateChanged(YoutubeVideoView youtubeVideoView,
      YoutubeVideoView.YoutubeVideoState state) {
    // The cast holds because createViewInstance builds the view with the ThemedReactContext. When
    // the page triggers this, it runs on the WebView's background thread.
    ReactContext reactContext = (ReactContext) youtubeVideoView.getContext();
    YoutubeVideoViewStateChangedEvent youtubeVideoViewStateChangedEvent =
        new YoutubeVideoViewStateChangedEvent(youtubeVideoView.getId(), System.currentTimeMillis(),
            state);
    reactContext.getNativeModule(UIManagerModule.class)
        .getEventDispatcher()
        .dispatchEvent(youtubeVideoViewStateChangedEvent);
  }

  @Override public void onYoutubeVideoViewProgressChanged(YoutubeVideoView youtubeVideoView,
      int progress, int duration) {
    ReactContext reactContext = (ReactContext) youtubeVideoView.getContext();
    // progress and duration are whole numbers already truncated by the view.
    YoutubeVideoViewProgressChangedEvent youtubeVideoViewProgressChangedEvent =
        new YoutubeVideoViewProgressChangedEvent(youtubeVideoView.getId(),
            System.currentTimeMillis(), progress, duration);
    reactContext.getNativeModule(UIManagerModule.class)
        .getEventDispatcher()
        .dispatchEvent(youtubeVideoViewProgressChangedEvent);
  }
}
