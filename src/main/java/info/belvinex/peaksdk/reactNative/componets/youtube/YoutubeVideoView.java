/*
 * Plays a YouTube video inside a WebView that fills this FrameLayout, driven by a page loaded from
 * the youtube.html asset. Calls into the page go out as javascript: URLs (setId, yplay, ypause,
 * player.seekTo, setSize). The page calls back through the JavaScriptInterface object, whose state
 * and progress callbacks update mState and forward to the two optional listeners. load has to wait
 * until the page has finished loading, so an id given earlier is stored in mId and loaded from
 * onPageFinished. The WebView is destroyed when the view is detached from its window.
 */
package info.belvinex.peaksdk.reactNative.componets.youtube;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.pmw.tinylog.Logger;

public class YoutubeVideoView extends FrameLayout {

  /**
   * State codes arrive as strings, as the page passes them to onStateChange; the numbers follow
   * the YouTube IFrame player API's state values.
   */
  private static final String YoutubeJavascriptPlayerStateUnstartedCode = "-1";
  private static final String YoutubeJavascriptPlayerStateEndedCode = "0";
  private static final String YoutubeJavascriptPlayerStatePlayingCode = "1";
  private static final String YoutubeJavascriptPlayerStatePausedCode = "2";
  private static final String YoutubeJavascriptPlayerStateBufferingCode = "3";
  private static final String YoutubeJavascriptPlayerStateCuedCode = "5";
  private static final String YoutubeJavascriptPlayerStateUnknownCode = "unknown";
  private WebView mWebView;
  private JavaScriptInterface mJavaScriptInterface;
  /**
   * Starts as IDLE; within this class the JavaScript callbacks set READY, PLAYING, PAUSED and
   * FINISHED, and nothing sets LOADING.
   */
  private YoutubeVideoState mState = YoutubeVideoState.IDLE;
  /**
   * Holds the id waiting for the page to load; load writes it only while mWebViewLoaded is false.
   */
  private String mId;
  /**
   * Set in onPageFinished and never cleared. If onPageFinished fires again, the else branch runs
   * and a pending id is not loaded twice.
   */
  private boolean mWebViewLoaded = false;
  private OnYoutubeVideoViewStateChangedListener mOnYoutubeVideoViewStateChangedListener;
  private OnYoutubeVideoViewProgressChangedListener mOnYoutubeVideoViewProgressChangedListener;

  public YoutubeVideoView(Context context) {
    this(context, null);
  }

  public YoutubeVideoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public YoutubeVideoView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    mWebView = new WebView(getContext());
    mJavaScriptInterface = new JavaScriptInterface();

    // The page calls back through the global name JavaScriptInterface. The object is added before
    // the page loads because injected objects appear only from the next page load on.
    mWebView.addJavascriptInterface(mJavaScriptInterface, "JavaScriptInterface");
    mWebView.getSettings().setJavaScriptEnabled(true);

    mWebView.setWebViewClient(new WebViewClient() {

      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A video requested before the page was ready is loaded now
        if (mId != null && !mWebViewLoaded) {
          // The flag is set before load is called, since load checks it and would otherwise just
          // store the id again.
          mWebViewLoaded = true;
          load(mId);
        }else {
          mWebViewLoaded = true;
        }
      }

      @Override public void onReceivedError(WebView view, WebResourceRequest request,
          WebResourceError error) {
        super.onReceivedError(view, request, error);
      }
    });
    // If the asset cannot be read, the error is only logged and html stays null when it reaches
    // loadDataWithBaseURL.
    String html = null;
    try {
      InputStream inputStream = getResources().getAssets().open("youtube.html");
      html = IOUtils.toString(inputStream, Charset.forName("UTF-8"));
      IOUtils.closeQuietly(inputStream);
    } catch (Throwable throwable) {
      Logger.error(throwable);
    }
    // The youtube.com base URL gives the inline page that origin instead of a data: origin.
    mWebView.loadDataWithBaseURL("https://www.youtube.com/", html, "text/html", "UTF-8",
        "https://www.youtube.com/");

    // addView gives the WebView FrameLayout.LayoutParams, so the casts below hold; editing them in
    // place makes the WebView fill the frame and centers it.
    addView(mWebView);
    ((LayoutParams) mWebView.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
    ((LayoutParams) mWebView.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
    ((LayoutParams) mWebView.getLayoutParams()).gravity = Gravity.CENTER;
  }

  public void load(String id) {
    if(mWebViewLoaded){
      // Builds the player config as JSON: the names of the page's event handlers; playerVars with
      // controls and related videos off, inline play and autoplay; and the video id with this
      // view's current pixel size, which is 0 before layout.
      JSONObject obj = new JSONObject();
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("onStateChange", "onStateChange");
        jsonObject.putOpt("onReady", "onReady");
        jsonObject.putOpt("onError", "onError");
        JSONObject vars = new JSONObject();
        vars.putOpt("modestbranding", 1);
        vars.putOpt("rel", 0);
        vars.putOpt("controls", 0);
        vars.putOpt("playsinline", 1);
        vars.putOpt("autoplay", 1);
        obj.putOpt("playerVars", vars);
        obj.putOpt("events", jsonObject);
        obj.putOpt("videoId", id);
        obj.putOpt("height", getHeight());
        obj.putOpt("width", getWidth());
      } catch (JSONException exception) {
        Logger.error(exception);
      }
      // Escaped so the JSON stays inside the single-quoted JavaScript string
      String escaped = obj.toString().replace("\\", "\\\\").replace("'", "\\'");
      // Backslashes are doubled before quotes are escaped. In the other order, the backslash added
      // before each quote would be doubled too, so ' would become \\' and end the string early.
      mWebView.loadUrl(String.format("javascript:setId('%s')", escaped));
    }else{
      // Before the page loads, only the newest id is kept, and onPageFinished loads it.
      mId = id;
    }

  }

  /**
   * Unlike load, play, pause, seekTo and containerSizeChanged are not deferred until the page has
   * loaded.
   */
  public void play() {
    mWebView.loadUrl("javascript:yplay()");
  }

  public void pause() {
    mWebView.loadUrl("javascript:ypause()");
  }

  public void seekTo(int seconds) {
    // %d writes the seconds as a whole number, and true is passed as the player's allowSeekAhead
    // flag.
    mWebView.loadUrl(String.format("javascript:player.seekTo(%d, true)", seconds));
  }

  public void containerSizeChanged(int width, int height) {
    Logger.info("asking size to be w=" + width+" height="+height);
    mWebView.loadUrl(String.format("javascript:setSize(%d, %d)", width, height));
  }

  public YoutubeVideoState getState() {
    return mState;
  }

  /**
   * Notifies the listener on every call, even if the state is unchanged. The JavaScript-interface
   * callers run on a WebView background thread, not the UI thread.
   */
  public void setState(YoutubeVideoState state) {
    mState = state;
    if (mOnYoutubeVideoViewStateChangedListener != null) {
      mOnYoutubeVideoViewStateChangedListener.onYoutubeVideoViewStateChanged(this, state);
    }
  }

  public void setOnYoutubeVideoViewStateChangedListener(
      OnYoutubeVideoViewStateChangedListener onYoutubeVideoViewStateChangedListener) {
    mOnYoutubeVideoViewStateChangedListener = onYoutubeVideoViewStateChangedListener;
  }

  public void setOnYoutubeVideoViewProgressChangedListener(
      OnYoutubeVideoViewProgressChangedListener onYoutubeVideoViewProgressChangedListener) {
    mOnYoutubeVideoViewProgressChangedListener = onYoutubeVideoViewProgressChangedListener;
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // After destroy the WebView cannot be used again, so later calls on this view reach a
    // destroyed WebView.
    mWebView.destroy();
  }

  public enum YoutubeVideoState {
    IDLE, LOADING, READY, PLAYING, PAUSED, FINISHED
  }

  public interface OnYoutubeVideoViewStateChangedListener {
    void onYoutubeVideoViewStateChanged(YoutubeVideoView youtubeVideoView, YoutubeVideoState state);
  }

  public interface OnYoutubeVideoViewProgressChangedListener {
    void onYoutubeVideoViewProgressChanged(YoutubeVideoView youtubeVideoView, int progress,
        int duration);
  }

  private class JavaScriptInterface {

    @JavascriptInterface public void onStateChange(String jsState) {
      Logger.info("JavaScriptInterface::onState - {}", jsState);
      // Codes -1, 5 and 3 and "unknown" leave mState unchanged, while 2, 1 and 0 map to PAUSED,
      // PLAYING and FINISHED; any other string is ignored as well.
      if (jsState.equals(YoutubeJavascriptPlayerStateUnstartedCode) || jsState.equals(
          YoutubeJavascriptPlayerStateCuedCode) || jsState.equals(
          YoutubeJavascriptPlayerStateBufferingCode)) {
        // Ignoring this state
      } else if (jsState.equals(YoutubeJavascriptPlayerStatePausedCode)) {
        YoutubeVideoView.this.setState(YoutubeVideoState.PAUSED);
      } else if (jsState.equals(YoutubeJavascriptPlayerStatePlayingCode)) {
        YoutubeVideoView.this.setState(YoutubeVideoState.PLAYING);
      } else if (jsState.equals(YoutubeJavascriptPlayerStateUnknownCode)) {
        // Ignoring this state
      } else if (jsState.equals(YoutubeJavascriptPlayerStateEndedCode)) {
        YoutubeVideoView.this.setState(YoutubeVideoState.FINISHED);
      }
    }

    @JavascriptInterface public void onReady(String data) {
      Logger.info("JavaScriptInterface::onReady - {}", data);
      // Fires when the page reports the player ready, which puts the view in READY.
      YoutubeVideoView.this.setState(YoutubeVideoState.READY);
    }

    @JavascriptInterface public void onError(String data) {
      Logger.error("JavaScriptInterface::onError - {}", data);
    }

    @JavascriptInterface public void onProgress(String progress, String duration) {
      Logger.info("JavaScriptInterface::onProgress - {} / {}", progress, duration);
      // The listener is checked first, so nothing is parsed when no one is listening.
      if (mOnYoutubeVideoViewProgressChangedListener != null) {
        try {
          // Both values arrive as decimal strings and are truncated, e.g. "12.7" and "180.4" give
          // 12 and 180; if either fails to parse, no callback is made.
          Double progressD = Double.parseDouble(progress);
          Double durationD = Double.parseDouble(duration);
          mOnYoutubeVideoViewProgressChangedListener.onYoutubeVideoViewProgressChanged(
              YoutubeVideoView.this, progressD.intValue(), durationD.intValue());
        } catch (Exception e) {
          // Malformed values are ignored
        }
      }
    }
  }
}
