/*
 * Holds one process-wide SDK instance, built on the first initialize call, that owns a ConfigBoss
 * and a NetworkBoss. The static accessors go through getInstance, so initialize must run before
 * setBaseUrl, getConfig, getNetwork or the listener setter, or they throw. ConfigBoss reports
 * completion through onConfigFinish, which sets the initialized flag and forwards the event to one
 * optional listener.
 */
package info.belvinex.peaksdk.logic;

import android.app.Application;
import android.content.Context;

@SuppressWarnings("unused")
public class PeakSdk implements ConfigBoss.OnConfigFinishListener {

  private static PeakSdk sInstance;
  private Context mContext;
  private boolean mIsInitialized = false;
  private OnPeakSdkInitializationFinishListener mOnPeakSdkInitializationFinishListener;

  private ConfigBoss mConfigBoss;
  private NetworkBoss mNetworkBoss;

  public static PeakSdk initialize(Application application, String providerId)
  {
    // Later calls keep the existing instance, so a different providerId passed then is not
    // applied; only the context is refreshed and ImageBoss is initialized again.
    if (sInstance == null) {
      sInstance = new PeakSdk(application.getApplicationContext(), providerId);
    }

    sInstance.mContext = application.getApplicationContext();

    ImageBoss.init(application);

    return sInstance;
  }

  static PeakSdk getInstance() {
    if (sInstance == null) {
      throw new RuntimeException("initialize have not be called !");
    }
    return sInstance;
  }

  public static PeakSdk setBaseUrl(String baseUrl) {
    PeakSdk sdk = getInstance();
    sdk.mConfigBoss.setBaseUrl(baseUrl);
    return sdk;
  }

  /**
   * Registers itself with ConfigBoss before returning, so config completion reaches
   * onConfigFinish.
   */
  private PeakSdk(Context applicationContext, String providerId) {
      mConfigBoss = new ConfigBoss(applicationContext, providerId);
      mConfigBoss.setOnConfigFinishListener(this);
      mNetworkBoss = new NetworkBoss(applicationContext);
  }

  public static ConfigBoss getConfig() {
    return getInstance().mConfigBoss;
  }

  public static NetworkBoss getNetwork() {
    return getInstance().mNetworkBoss;
  }

  public Context getApplicationContext(){
    return mContext;
  }

  public static boolean getIsInitialized(){ return getInstance().mIsInitialized; }

  @Override
  public void onConfigFinish() {
    // Set before the listener runs, so getIsInitialized already reports true inside the callback.
    mIsInitialized = true;

    // Pay it forward....
    if(mOnPeakSdkInitializationFinishListener != null){
      mOnPeakSdkInitializationFinishListener.onPeakSdkInitializationFinish();
    }
  }

  /**
   * A listener set after onConfigFinish has already run is never called. Check getIsInitialized()
   * first.
   */
  static public void setOnPeakSdkInitializationFinish(OnPeakSdkInitializationFinishListener onPeakSdkInitializationFinishListener){
    getInstance().mOnPeakSdkInitializationFinishListener = onPeakSdkInitializationFinishListener;
  }

  public interface OnPeakSdkInitializationFinishListener{
    void onPeakSdkInitializationFinish();
    }
}
