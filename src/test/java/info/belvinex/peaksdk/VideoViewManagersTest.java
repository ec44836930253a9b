/*
 * Creates React Native views the way the React host does: through the view manager registered
 * under a given name on the launched activity. The tests then set props and send commands by the
 * ids from getCommandsMap, and check the events the views send back to JS. Events are read from
 * the React context as strings of the form "tag:eventName={map}", so each view's id also serves as
 * its React tag. Robolectric never draws, so the player tests hand the player's TextureView a
 * SurfaceTexture and call its listener themselves. They then idle the main looper so loading and
 * state reports can run. All media comes from the harness's local server.
 */
package info.belvinex.peaksdk;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactContext;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.reactNative.componets.video.PeakVideoView;
import info.belvinex.peaksdk.reactNative.componets.video.PeakVideoViewManager;
import info.belvinex.peaksdk.reactNative.componets.widgets.SeekBarNative;
import info.belvinex.peaksdk.reactNative.componets.widgets.SeekBarNativeManager;
import info.belvinex.peaksdk.reactNative.componets.youtube.YoutubeVideoView;
import info.belvinex.peaksdk.reactNative.componets.youtube.YoutubeVideoViewManager;
import info.belvinex.peaksdk.util.PeakPlayer;

import static info.belvinex.peaksdk.ReactHostSupport.field;
import static info.belvinex.peaksdk.ReactHostSupport.idle;
import static info.belvinex.peaksdk.ReactHostSupport.manager;
import static info.belvinex.peaksdk.ReactHostSupport.react;
import static info.belvinex.peaksdk.ReactHostSupport.themed;
import static info.belvinex.peaksdk.ReactHostSupport.viewEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PeakVideoView, PeakSeekBar and YoutubeVideoView made, propped and commanded as the React host does. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewManagersTest {
    /**
     * The same clip served two ways: as a progressive MP4 file and as an HLS manifest.
     */
    private static final String CLIP = "http://localhost:" + AppHarness.PORT + "/media/night-market.mp4";
    private static final String STREAM = "http://localhost:" + AppHarness.PORT + "/media/night-market.m3u8";

    /**
     * The view is created with a themed context. Its id becomes the tag that every event carries
     * as its target.
     */
    private static PeakVideoView video(SdkMainActivity activity, int tag) {
        PeakVideoView video = ((PeakVideoViewManager) manager(activity, "PeakVideoView")).createView(themed(activity));
        video.setId(tag);
        return video;
    }

    /** What the window does once the player's TextureView is drawn: it gets a surface. */
    private static void surfaceAvailable(PeakVideoView video) {
        // The player's TextureView is expected to be the view's last child.
        TextureView texture = (TextureView) video.getChildAt(video.getChildCount() - 1);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // The listener is told about a 640×360 surface, as the window would report once the view
        // is drawn.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 360);
    }

    /**
     * Builds the expected event string. For example, state(21, "PLAYING") gives
     * "21:videoState={state=PLAYING, target=21}".
     */
    private static String state(int tag, String state) {
        return tag + ":videoState={state=" + state + ", target=" + tag + "}";
    }

    @Test
    public void peakVideoViewLoadsPlaysSeeksAndPausesOnJsCommands() {
        SdkMainActivity activity = AppHarness.launch().get();
        PeakVideoViewManager manager = manager(activity, "PeakVideoView");
        Map<String, Integer> commands = manager.getCommandsMap();
        PeakVideoView video = video(activity, 21);
        // The first child as it is before the audio prop is applied.
        View withAudio = video.getChildAt(0);
        // Turning audio rendering off replaces the player. Its first child changes, and the new
        // player counts a single renderer.
        manager.setAudioRendering(video, false);
        assertNotSame(withAudio, video.getChildAt(0));
        assertEquals(1, field(field(video, "mPlayer"), "mRendererCount"));

        manager.setUrl(video, CLIP);
        surfaceAvailable(video);
        manager.receiveCommand(video, commands.get("play"), null);
        idle();
        // seekTo takes milliseconds as the first array element. Seeking to 1500 produces a
        // progressChange event with progress 1500.
        manager.receiveCommand(video, commands.get("seekTo"), JavaOnlyArray.of(1500));
        // Moving the main looper's clock forward 500 ms lets the seek's progress report run before
        // the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        manager.receiveCommand(video, commands.get("pause"), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // LOADING follows setUrl, and WAITING_FOR_SURFACE lasts until the surface arrives. Then
        // comes LOADED once prepared, PLAYING on play, progress 0 and then 1500, and PAUSED. No
        // progress event arrives in the second after the pause.
        assertEquals(Arrays.asList(state(21, "LOADING"), state(21, "WAITING_FOR_SURFACE"), state(21, "LOADED"),
                state(21, "PLAYING"), "21:progressChange={progress=0, target=21}",
                "21:progressChange={progress=1500, target=21}", state(21, "PAUSED")), viewEvents(react(activity)));
    }

    @Test
    public void playAskedBeforeTheSurfaceStartsAPreparedPlayerOnceTheSurfaceComes() {
        SdkMainActivity activity = AppHarness.launch().get();
        PeakVideoViewManager manager = manager(activity, "PeakVideoView");
        PeakVideoView video = video(activity, 22);
        manager.setUrl(video, CLIP);
        // Play is requested before any surface exists, so it has to be held until one arrives.
        manager.receiveCommand(video, manager.getCommandsMap().get("play"), null);
        // A listener on the inner ExoPlayer records each change as a "playWhenReady/playbackState"
        // string. It is added before the surface arrives, so it captures the pending play being
        // applied.
        final List<String> reported = new ArrayList<>();
        ((ExoPlayer) field(field(video, "mPlayer"), "mExoPlayer")).addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                reported.add(playWhenReady + "/" + playbackState);
            }

            @Override
            public void onPlayWhenReadyCommitted() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }
        });

        surfaceAvailable(video);
        idle();

        // With a play pending, the player goes straight to PLAYING once it has a surface and is
        // prepared. There is no LOADED event in between.
        assertEquals(Arrays.asList(state(22, "LOADING"), state(22, "WAITING_FOR_SURFACE"), state(22, "PLAYING"),
                "22:progressChange={progress=0, target=22}"), viewEvents(react(activity)));
        // Told to play while preparing, not while idle (an idle player never plays).
        assertEquals("true/" + ExoPlayer.STATE_PREPARING, reported.get(reported.size() - 1));
    }

    @Test
    public void aStreamsManifestStartsAPendingPlayAndReachesNoLaterLoadNorARelease() {
        SdkMainActivity activity = AppHarness.launch().get();
        PeakVideoViewManager manager = manager(activity, "PeakVideoView");
        // Play is asked for before the surface: on 26 the surface comes before the manifest, on 28 after it.
        PeakVideoView video = video(activity, 26);
        // Both views get the stream URL and a play request before either has a surface.
        PeakVideoView early = video(activity, 28);
        for (PeakVideoView v : Arrays.asList(video, early)) {
            manager.setUrl(v, STREAM);
            manager.receiveCommand(v, manager.getCommandsMap().get("play"), null);
        }
        // Each surface is followed by an idle. During that idle the manifest for view 26 is still
        // loading, while for view 28 it has already loaded.
        surfaceAvailable(video);
        idle();
        surfaceAvailable(early);
        idle();
        // Both views reach PLAYING and report progress 0, whichever arrives first, the surface or
        // the manifest. Neither reports WAITING_FOR_SURFACE or LOADED.
        assertEquals(Arrays.asList(state(26, "LOADING"), state(28, "LOADING"), state(26, "PLAYING"), "26:progressChange={progress=0, target=26}",
                state(28, "PLAYING"), "28:progressChange={progress=0, target=28}"), viewEvents(react(activity)));

        // A manifest still loading reaches neither the player released for a new URL nor a player loaded anew.
        PeakVideoView other = video(activity, 27);
        manager.setUrl(other, STREAM);
        // The player is taken before the second setUrl, which releases it in favour of a new one
        // for the clip.
        PeakPlayer released = (PeakPlayer) field(other, "mPlayer");
        manager.setUrl(other, CLIP);
        // A player with no view, loaded with the stream and then with the clip. This checks that
        // the second load is not overtaken by the first.
        PeakPlayer player = PeakPlayer.Factory.newInstance(activity, false);
        player.load(STREAM);
        player.load(CLIP);
        // The renderers are read after the clip load but before idling, so the check below can see
        // whether the manifest finishing replaces them.
        Object mp4Renderers = field(player, "mRenderers");
        idle();
        // The released player is still LOADING after the idle, so the manifest finishing did not
        // move it on.
        assertEquals(PeakPlayer.State.LOADING, released.getState());
        assertSame(mp4Renderers, field(player, "mRenderers"));
    }

    @Test
    public void aNewUrlOnALoadedVideoLeavesOnlyTheNewPlayersView() {
        SdkMainActivity activity = AppHarness.launch().get();
        PeakVideoViewManager manager = manager(activity, "PeakVideoView");
        PeakVideoView video = video(activity, 23);
        manager.setUrl(video, CLIP);
        surfaceAvailable(video);
        // The view left in place by the first player, once it has a surface.
        View first = video.getChildAt(0);

        manager.setUrl(video, "http://localhost:" + AppHarness.PORT + "/media/silent-short.mp4");

        // Only one child remains and it is a different view. The old player's view is removed, not
        // stacked under the new one.
        assertEquals(1, video.getChildCount());
        assertNotSame(first, video.getChildAt(0));
        // The newest event is WAITING_FOR_SURFACE: the new player waits for a surface of its own,
        // even though the old one had one.
        assertEquals(state(23, "WAITING_FOR_SURFACE"), viewEvents(react(activity)).get(viewEvents(react(activity)).size() - 1));
    }

    @Test
    public void seekBarTakesItsPropsAndReportsUserDrags() {
        SdkMainActivity activity = AppHarness.launch().get();
        SeekBarNativeManager manager = manager(activity, "PeakSeekBar");
        SeekBarNative bar = manager.createView(themed(activity));
        bar.setId(24);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // Max and progress arrive from JS as floats and are truncated to ints: 100.9 becomes 100
        // and 10.7 becomes 10.
        manager.setMax(bar, 100.9f);
        manager.setProgress(bar, 10.7f);
        assertEquals(100, bar.getMax());
        assertEquals(10, bar.getProgress());
        // The height was set to 300 px above but reads 20 once the props are applied.
        assertEquals(20, bar.getLayoutParams().height);

        // The bar is 1000 px wide, so a drag from x=500 to x=700 ends near 70% and leaves progress
        // above 50.
        bar.layout(0, 0, 1000, 20);
        long down = SystemClock.uptimeMillis();
        // Press, move and release, all at y=10, the middle of the 20 px bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 700, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 700, 10, 0));

        List<String> events = viewEvents(react(activity));
        assertTrue(events.toString(), bar.getProgress() > 50);
        assertTrue(events.toString(), events.get(0).startsWith("24:userThumbProgress={progress="));
        // The second-to-last event reports the final drag position. The last one, sent on release,
        // reports the same progress as userThumbOut.
        assertEquals("24:userThumbProgress={progress=" + bar.getProgress() + ", target=24}", events.get(events.size() - 2));
        assertEquals("24:userThumbOut={progress=" + bar.getProgress() + ", target=24}", events.get(events.size() - 1));
    }

    /** What the player page's script calls on the interface the view gave it. */
    private static void page(ShadowWebView web, String method, String... args) throws Exception {
        // The interface object is looked up under the name the view registered it with. The method
        // is found by name with every parameter typed as String, because the page's script passes
        // only strings. setAccessible allows the reflective call even when the interface's class
        // is not public.
        Object bridge = web.getJavascriptInterface("JavaScriptInterface");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void youtubeViewRunsThePlayerPageAndReportsItsEvents() throws Exception {
        SdkMainActivity activity = AppHarness.launch().get();
        YoutubeVideoViewManager manager = manager(activity, "YoutubeVideoView");
        Map<String, Integer> commands = manager.getCommandsMap();
        YoutubeVideoView youtube = manager.createView(themed(activity));
        youtube.setId(25);
        WebView webView = (WebView) youtube.getChildAt(0);
        ShadowWebView web = shadowOf(webView);
        // On creation the view loads the bundled youtube.html as data, using the YouTube base URL.
        assertEquals(IOUtils.toString(activity.getAssets().open("youtube.html"), StandardCharsets.UTF_8),
                web.getLastLoadDataWithBaseURL().data);
        assertEquals("https://www.youtube.com/", web.getLastLoadDataWithBaseURL().baseUrl);

        manager.setYoutubeId(youtube, "v1d-e0");
        // Setting the video id before the page has loaded sends nothing to the page; the id is
        // held back.
        assertNull(web.getLastLoadedUrl());
        // Reports that the page has loaded, which is what releases the held id.
        web.getWebViewClient().onPageFinished(webView, "https://www.youtube.com/");
        // The held id reaches the page as JSON inside a javascript: URL that calls setId.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:setId('{")
                && web.getLastLoadedUrl().contains("\"videoId\":\"v1d-e0\""));
        manager.receiveCommand(youtube, commands.get("play"), null);
        assertEquals("javascript:yplay()", web.getLastLoadedUrl());
        manager.receiveCommand(youtube, commands.get("pause"), null);
        assertEquals("javascript:ypause()", web.getLastLoadedUrl());
        manager.receiveCommand(youtube, commands.get("sizeChanged"), JavaOnlyArray.of(320.9, 180.2));
        // Sizes are truncated to whole numbers: 320.9 becomes 320 and 180.2 becomes 180.
        assertEquals("javascript:setSize(320, 180)", web.getLastLoadedUrl());

        page(web, "onReady", "{}");
        page(web, "onStateChange", "1");
        // State code 3 produces no event. As the expected list shows, only 1, 2 and 0 map to
        // PLAYING, PAUSED and FINISHED.
        page(web, "onStateChange", "3");
        page(web, "onStateChange", "2");
        page(web, "onStateChange", "0");
        // Progress and duration arrive as strings and are truncated: 12.7 becomes 12 and 60.2
        // becomes 60.
        page(web, "onProgress", "12.7", "60.2");
        ReactContext react = react(activity);
        assertEquals(Arrays.asList("25:youtubeState={state=READY, target=25}", "25:youtubeState={state=PLAYING, target=25}",
                "25:youtubeState={state=PAUSED, target=25}", "25:youtubeState={state=FINISHED, target=25}",
                "25:youtubeProgress={duration=60, progress=12, target=25}"), viewEvents(react));
    }
}
