/*
 * Boots the app process. onCreate reads manifest meta-data for an optional config injector class
 * and a provider id, then sets up logging, the SDK core, Facebook, analytics, optional crash
 * reporting and the push engine, in an order where later steps rely on earlier ones. The instance
 * sits in a static field so that static helpers can reach the context, the Application and the
 * current activity. Lifecycle callbacks track the latest AbstractActivity through a weak
 * reference, and onTrimMemory with onActivityResumed measures how long the UI stayed in the
 * background.
 */
package info.belvinex.peaksdk.logic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import info.belvinex.peaksdk.activities.AbstractActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.util.LogCatWriter;
import info.belvinex.peaksdk.util.UiUtils;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;

public class SdkApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

  private static SdkApplication sApplication;

  private String mProviderId = DEFAULT_PROVIDER_ID;

  /**
   * Stays null until onCreate stores the application context after the SDK and Facebook setup, so
   * getAppContext returns null for code that runs earlier in onCreate.
   */
  private Context mContext;

  public final static String DEFAULT_PROVIDER_ID = "3";

  private static final PAServerType SRV = PAServerType.PROD;

  private WeakReference<AbstractActivity> mCurrentActivity;

  /**
   * Time in milliseconds when the UI was last hidden, or null while no background period is
   * pending.
   */
  private Long mBGStartTime = null;

  @Override
  public void onCreate() {
    super.onCreate();
    sApplication = this;
    PackageManager pm = getPackageManager();

    /** <application>
     *  <meta-data android:name="info.belvinex.aamba.ConfigInjector" android:value="my.package.Config" />
     *  <meta-data android:name="info.belvinex.aamba.ProviderId" android:value="3" />
     *   ...
     */
    try {

      ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

      String clz = appInfo.metaData.getString("info.belvinex.aamba.ConfigInjector");
      // Manifest meta-data values can be parsed as numbers, so toString turns a value of 3 into
      // "3"; a missing key keeps DEFAULT_PROVIDER_ID.
      mProviderId = (appInfo.metaData.containsKey("info.belvinex.aamba.ProviderId") ? appInfo.metaData.get("info.belvinex.aamba.ProviderId").toString() : DEFAULT_PROVIDER_ID);

      if (!TextUtils.isEmpty(clz)) {
        try {
          // The class needs a public no-argument constructor and must implement ConfigInjector; if
          // it does not, or if loading fails, a warning is logged and ConfigSupplier.set is not
          // called.
          Class<?> injectorClz = ConfigSupplier.ConfigInjector.class;
          Class<?> myClz = Class.forName(clz);
          if (!injectorClz.isAssignableFrom(myClz)) {
            throw new RuntimeException("Supplied class doesn't implement ConfigInjector");
          }

          ConfigSupplier.ConfigInjector injector = (ConfigSupplier.ConfigInjector)injectorClz.cast(myClz.newInstance());
          if (injector != null) {
            ConfigSupplier.set(injector);
          }

        } catch (Throwable t) {
          Log.w("BelviNex", "supplied configuration can't be used (" + clz + ")", t);
        }

      }

    } catch (PackageManager.NameNotFoundException nnfe) {
    }


    UiUtils.init(getApplicationContext());

    mCurrentActivity = new WeakReference<AbstractActivity>(null);
    registerActivityLifecycleCallbacks(this);

    // Logging is set up before the later steps so their Logger calls reach LogCat; the writer gets
    // ConfigSupplier.isDebuggable(), read after any injector has been set.
    Configurator.defaultConfig()
        .writer(new LogCatWriter(ConfigSupplier.isDebuggable()))
        .level(Level.TRACE)
        .activate();
    Configurator.currentConfig()
        .formatPattern("[{thread}] {level}: {class}->{method}():{line}\t{message}")
        .activate();

    // A saved provider id overrides the one from the manifest
    String override = getSharedPreferences("provider", MODE_PRIVATE).getString("provider", null);
    if (override != null) {
      mProviderId = override;
    }

    // initialize must come first, because setBaseUrl looks up the instance and throws if none
    // exists; SRV selects the string resource that holds the base URL.
    PeakSdk.initialize(this, mProviderId);
    PeakSdk.setBaseUrl(this.getResources().getString(SRV.mResId));

    FacebookSdk.sdkInitialize(this.getApplicationContext());

    AppEventsLogger.activateApp(this);

    mContext = getApplicationContext();

    // Analytics
    AnalyticsBoss.getInstance().init(this);

    // Crash tracking
    boolean enableCrashlytics = ConfigSupplier.getBoolean("CRASHLYTICS");
    Logger.info("crashlytics enabled ? {}", enableCrashlytics);
    // Crash reporting starts only in non-debuggable builds whose config has CRASHLYTICS set to
    // true.
    if (!ConfigSupplier.isDebuggable() && enableCrashlytics) {
      Logger.info("Crashlytics init start");
      Crashlytics crashlyticsKit = new Crashlytics();
      Fabric.with(this, crashlyticsKit);
      Logger.info("Crashlytics init ends");
    }

    // Runs after mContext is set, because choosing the push engine reads
    // SdkApplication.getAppContext().
    PushBoss.getDisposablePushBoss().onAppCreated(this);

    Logger.debug("Finished initialize");
  }

  public static Context getAppContext(){
    return sApplication.mContext;
  };

  public static Application getApplicationObject() {
    return sApplication;
  }

  public static AbstractActivity getCurrentActivity() { return sApplication.mCurrentActivity.get(); }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    if (activity instanceof AbstractActivity) {
      mCurrentActivity = new WeakReference<AbstractActivity>((AbstractActivity)activity);
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {

  }

  @Override
  public void onActivityResumed(Activity activity) {
    AbstractActivity current = mCurrentActivity.get();

    // Both branches store the resumed AbstractActivity when none is tracked or a different one is;
    // resuming the tracked activity, or any activity that is not an AbstractActivity, leaves the
    // reference as it is.
    if (current == null && activity instanceof AbstractActivity) {
      mCurrentActivity = new WeakReference<AbstractActivity>((AbstractActivity)activity);
    } else if (current != null && current != activity && activity instanceof  AbstractActivity) {
      mCurrentActivity = new WeakReference<AbstractActivity>((AbstractActivity)activity);
    }

    // Example: the UI hidden at 10000 ms and resumed at 25000 ms hands the activity 15000. Only
    // AbstractActivity instances are told, and a failing callback is logged instead of breaking
    // the resume.
    if (mBGStartTime != null && activity instanceof AbstractActivity) {

      try {
        ((AbstractActivity)activity).onReturnFromBackground(System.currentTimeMillis() - mBGStartTime);
      } catch (Throwable t) {
        Logger.error("Error notifying " + activity.getClass().getName() + " about returning from background", t);
      }
    }

    // Cleared on every resume, even for other activity types, so one background period is reported
    // at most once.
    mBGStartTime = null;

  }



  @Override
  public void onActivityPaused(Activity activity) {
    AbstractActivity current = mCurrentActivity.get();
    // Cleared only when the paused activity is the tracked one, so a late pause from an earlier
    // activity does not wipe a newer reference.
    if (current != null && current ==  activity) {
      mCurrentActivity.clear();
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    AbstractActivity current = mCurrentActivity.get();
    if (current != null && current ==  activity) {
      mCurrentActivity.clear();
    }
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Only TRIM_MEMORY_UI_HIDDEN starts a background period; other levels leave any recorded time
    // alone.
    if (level == TRIM_MEMORY_UI_HIDDEN) {
      // The UI went to the background; remember when
      mBGStartTime = new Long(System.currentTimeMillis());
    }

  }

  public static boolean isRunningOnGenymotion()
  {
    return Build.FINGERPRINT.contains("vbox");
  }

  public static boolean isRunningOnStockEmulator()
  {
    return Build.FINGERPRINT.contains("generic");
  }

  public static String getApplicationName() {
    ApplicationInfo applicationInfo = sApplication.getApplicationInfo();
    int stringId = applicationInfo.labelRes;
    // A labelRes of zero means the label was given as plain text, so nonLocalizedLabel is used
    // instead of a string resource.
    return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : sApplication.getString(stringId);
  }

  public static String getAppVersion()
  {
    // Returns an empty string if the package lookup fails, and getVersionCode returns -1 in the
    // same case.
    String retVal="";
    try {
      final PackageInfo packageInfo = SdkApplication.getAppContext().getPackageManager().getPackageInfo(SdkApplication.getAppContext().getPackageName(), 0);
      retVal = packageInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return retVal;
  }

  public static int getVersionCode()
  {
    int retVal=-1;
    try {
      final PackageInfo packageInfo = SdkApplication.getAppContext().getPackageManager().getPackageInfo(SdkApplication.getAppContext().getPackageName(), 0);
      retVal = packageInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return retVal;
  }

  /**
   * Maps each server environment to the string resource that holds its base URL; SRV picks the one
   * applied in onCreate.
   */
  private enum PAServerType {
    PROD (R.string.srv_prod),
    STAGING (R.string.srv_stage),
    DEV (R.string.srv_dev);

    private final int mResId;

    PAServerType(int resId) {
      mResId = resId;
    }
  }

}
