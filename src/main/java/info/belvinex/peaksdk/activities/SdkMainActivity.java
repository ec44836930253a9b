/*
 * Runs the app's main screen: a splash, then a feed, with articles opened either inline over the
 * feed or in a top overlay, across three stacked containers. Startup goes onCreate, then
 * requestArticlesAndInit once the SDK is ready; the init result creates the ad providers, and the
 * first ad arrival posts onGotItems, which builds the feed with injected ads and removes the
 * splash. Paging runs through onItemAppeared, which executes the request held by the next loader
 * item, one request at a time, guarded by mPendingRequest. Back handling closes the overlay first,
 * then the inline article, then defers to the feed. Pause state and window focus are merged into
 * one foreground flag that is passed to the video bridge and the feed.
 */
package info.belvinex.peaksdk.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.shell.MainReactPackage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import info.belvinex.peaksdk.ads.BelviNexAd;
import info.belvinex.peaksdk.ads.jsbridge.InnerItemBannerProviderJS;
import info.belvinex.peaksdk.ads.provider.AbstractAdsProvider;
import info.belvinex.peaksdk.ads.provider.DFPAdsProvider;
import info.belvinex.peaksdk.ads.provider.FacebookNativeAdsProvider;
import info.belvinex.peaksdk.ads.provider.FeedAdsProvider;
import info.belvinex.peaksdk.ads.provider.InnerItemAdsProvider;
import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.anim.transitions.FoldInAnimation;
import info.belvinex.peaksdk.anim.transitions.FoldOutAnimation;
import info.belvinex.peaksdk.anim.transitions.FragmentTransitionHelper;
import info.belvinex.peaksdk.anim.transitions.OverlayAnimation;
import info.belvinex.peaksdk.anim.transitions.RevealInAnimation;
import info.belvinex.peaksdk.anim.transitions.RevealOutAnimation;
import info.belvinex.peaksdk.anim.transitions.ScaleOutAnimation;
import info.belvinex.peaksdk.anim.transitions.TranslateToRightAnimation;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.ArticleFragment;
import info.belvinex.peaksdk.fragments.FeedFragment;
import info.belvinex.peaksdk.fragments.SplashFragment;
import info.belvinex.peaksdk.fragments.abs.PeakFragment;
import info.belvinex.peaksdk.fragments.wrappers.ItemWrapper;
import info.belvinex.peaksdk.fragments.wrappers.Loader;
import info.belvinex.peaksdk.fragments.wrappers.WrappedAd;
import info.belvinex.peaksdk.fragments.wrappers.WrappedArticle;
import info.belvinex.peaksdk.fragments.wrappers.WrappedFeedFragment;
import info.belvinex.peaksdk.fragments.wrappers.WrappedLoader;
import info.belvinex.peaksdk.interstitialads.InterstitialAdsManager;
import info.belvinex.peaksdk.logic.ConfigSupplier;
import info.belvinex.peaksdk.logic.PeakSdk;
import info.belvinex.peaksdk.logic.PushBoss;
import info.belvinex.peaksdk.logic.SavedInstanceFragment;
import info.belvinex.peaksdk.logic.SdkApplication;
import info.belvinex.peaksdk.logic.SessionManager;
import info.belvinex.peaksdk.logic.SimpleConfiguration;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.logic.upgrade.UpgradeManager;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.ArticlesAndConfiguration;
import info.belvinex.peaksdk.model.Configuration;
import info.belvinex.peaksdk.reactNative.InnerItemBridge;
import info.belvinex.peaksdk.reactNative.InnerItemReactPackage;
import info.belvinex.peaksdk.reactNative.VideoPlaybackBridge;
import info.belvinex.peaksdk.reactNative.componets.ads.dfp.PADFPBannerViewManager;
import info.belvinex.peaksdk.requests.AbsBelvinexRequest;
import info.belvinex.peaksdk.requests.GetArticlesAndInitRequest;
import info.belvinex.peaksdk.requests.GetArticlesRequest;
import info.belvinex.peaksdk.requests.OnResultListener;
import info.belvinex.peaksdk.requests.BelvinexError;
import info.belvinex.peaksdk.requests.BelvinexRequest;
import info.belvinex.peaksdk.util.ArticleHelper;
import info.belvinex.peaksdk.util.ArticleListBuilder;
import info.belvinex.peaksdk.util.ArticleRequestFactory;
import info.belvinex.peaksdk.util.BottomToast;
import info.belvinex.peaksdk.util.FeedMenu;
import info.belvinex.peaksdk.util.FeedMenuStructure;
import info.belvinex.peaksdk.util.FinalizerWrapper;
import info.belvinex.peaksdk.util.NetworkStateListener;
import info.belvinex.peaksdk.util.PAToolKit;
import info.belvinex.peaksdk.util.ProjectConfiguration;
import info.belvinex.peaksdk.util.SerializationUtils;
import info.belvinex.peaksdk.util.StringUtils;
import info.belvinex.peaksdk.util.TestOnlyMethod;
import info.belvinex.peaksdk.util.UiUtils;
import info.belvinex.peaksdk.view.AnimatableFrameLayout;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

/**
 * Fragments, the React bridges and the ad providers call back into this activity through the
 * implemented interfaces, so most public methods here are entry points driven by user actions in
 * those components.
 */
public class SdkMainActivity extends AbstractActivity implements ActionController, AbstractAdsProvider.OnAdsArrivedListener, NetworkStateListener.OnNetworkStateChangedListener, InnerItemBridge.ReactBridgeProvider, ArticleFragment.ReactServiceProvider, VideoPlaybackBridge.OnVideoPlaybackLifecycleProvider, InnerItemBannerProviderJS.InnerItemBannerBridgeProvider {

	/**
	 * Request code handed to GoogleApiAvailability's error dialog in onResume.
	 */
	private static final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 14591;
	/**
	 * Compared with the push "operation" extra, ignoring case, in handleIntent; a match opens
	 * breaking news.
	 */
	private static final String OPERATION_OPEN_NEWS_FLASH = "newsflash";

	/**
	 * Articles from the init response, already sorted by sort value; launchFragment builds the
	 * first feed page from them, and onDestroy clears the list.
	 */
	private List<Article> mArticles;
	/**
	 * Parsed from the configuration entry typed "FeedMenuStructure"; it stays null if there is no
	 * such entry or parsing fails, and refresh reads its first menu entry.
	 */
	private FeedMenuStructure mFeedMenuStructure;


	/**
	 * Created by launchFragment; once the fragment attaches, onAttachFragment stores the same
	 * object in mFeedFragment.
	 */
	private WrappedFeedFragment mWrappedFeedFragment;
	private FeedFragment<ItemWrapper<?>> mFeedFragment;
	/**
	 * The article currently opened inline or as an overlay, or null when none is; back handling,
	 * key handling and openBreakingNews all branch on it.
	 */
	private ArticleFragment mVisibleArticleFragment;

	/**
	 * mContainer holds the feed; mItemContainer first holds the splash and later the inline
	 * articles; mOverlayContainer holds overlay articles on top.
	 */
	private AnimatableFrameLayout mContainer;
	private AnimatableFrameLayout mItemContainer;
	private SplashFragment mSplashFragment;
	private AnimatableFrameLayout mOverlayContainer;
	private FeedAdsProvider mFeedAdsProvider;
	private DFPAdsProvider mDFPAdsProvider;
	private RelativeLayout mMainContainer;

	private NetworkStateListener mNetworkStateListener;
	private ArticlesAndConfiguration mArticlesAndConfiguration;
	/**
	 * The page request in flight; while it is non-null, onItemAppeared starts no other request,
	 * and its result listener sets it back to null.
	 */
	private BelvinexRequest<?> mPendingRequest = null;
	/**
	 * First-page request of the most recently chosen feed; choosing another feed cancels it.
	 */
	private BelvinexRequest<?> mPendingFeedChangeRequest;

	/**
	 * Parsed from the server configuration and handed to the feed fragment in launchFragment.
	 */
	private Date mTimeOfNextEdition;
	private SimpleConfiguration mConfiguration;
	protected ProjectConfiguration mProjectConfiguration;
	private Handler mHandler;
	/**
	 * Set only when an init response arrives without error; onGotItems and the network retry in
	 * onNetworkStateChanged both depend on it.
	 */
	private boolean mInitArrived = false;
	/**
	 * The two cutoff points are chosen in onItemClicked from the tapped view's height; 0.5 holds
	 * until the first click.
	 */
	private float mCutoffPointFeed = 0.5f;
	private float mCutoffPointInner = 0.5f;
	private View mBreakingNewsSrc;
	public ReactInstanceManager mReactInstanceManager;
	private BottomToast mBottomToast;
	private boolean mOrientationUnlocked = false;
	/**
	 * Runs once after removeSplash has taken the splash out, then is cleared; handleIntent stores
	 * the breaking-news opener here.
	 */
	private Runnable mPostSplashAction;
	/**
	 * Makes launchFragment run at most once, on the first ad arrival after init has arrived.
	 */
	private boolean mStartupPhaseEnded = false;
	private InnerItemAdsProvider mInnerItemAdsProvider;
	private InnerItemReactPackage mInnerItemReactPackage;
	private boolean mHasFocus = true;
	/**
	 * Starts true, so the merged foreground flag can only become true after the first onResume.
	 */
	private boolean mPaused = true;
	/**
	 * Last value of the merged foreground flag; dispatchForegroundChange compares against it to
	 * tell the video bridge only about changes.
	 */
	private boolean mResolvedFocusAndActive = true;
	private boolean mGooglePlayCheckDisabled = false;
	/**
	 * True while an overlay article has been requested: launchFragment then leaves the splash in
	 * place, and onBackPressed removes it without animation.
	 */
	private boolean mWillShowOverlayContainer;
	private GetArticlesAndInitRequest mGetArticlesAndInitRequest;
	private long mGetArticlesAndInitTimeStamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bundle given to super comes from SavedInstanceFragment rather than
		// savedInstanceState, matching onSaveInstanceState, which stores the real state there.
		super.onCreate(SavedInstanceFragment.getInstance(getFragmentManager()).popData());
		// Debuggable builds skip the Google Play services check in onResume.
		if (ConfigSupplier.isDebuggable()) {
			mGooglePlayCheckDisabled = true;
		}
		// init is called further down, after mBottomToast exists; onNetworkStateChanged does
		// nothing while the toast is null.
		mNetworkStateListener = new NetworkStateListener(this, this);
		SessionManager.getInstance().appStarted(this);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.main);

		mWillShowOverlayContainer = false;
		// getIdentifier returns 0 when there is no raw resource named "config";
		// mProjectConfiguration then stays null, and later code checks for null before using it.
		int configId = getResources().getIdentifier("config", "raw", getPackageName());
		if (configId > 0) {
			InputStream inputStream = getResources().openRawResource(configId);
			mProjectConfiguration = SerializationUtils.parseInputStream(inputStream, ProjectConfiguration.class);
			mProjectConfiguration.populateNativeStrings(this, R.string.class);
			boolean autoTinting = getResources().getBoolean(R.bool.auto_tinting);
			int tintColor = getResources().getColor(R.color.tint_color);
			mProjectConfiguration.flags.put("autoTinting", String.valueOf(autoTinting));
			// toHexString of an opaque ARGB color gives eight digits, and substring(2) drops the
			// alpha byte: 0xFF3366CC gives "ff3366cc", then "3366cc", stored as "#3366cc".
			mProjectConfiguration.flags.put("tintColor", "#" + Integer.toHexString(tintColor).substring(2));
			IOUtils.closeQuietly(inputStream);
		}
		// Main-looper handler used for ad-arrival posts, the delayed push overlay, the orientation
		// reset and the delayed React pause; onDestroy removes all of its callbacks.
		mHandler = new Handler(Looper.getMainLooper());
		AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.DEBUG_STATE);
		AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.APPLICATION_LAUNCHED);
		mSplashFragment = new SplashFragment();
		mContainer = findViewById(R.id.container);
		mItemContainer = findViewById(R.id.item_container);
		mOverlayContainer = findViewById(R.id.overlay_container);
		mMainContainer = findViewById(R.id.mainactivity);
		mBottomToast = new BottomToast(this, mMainContainer);
		mNetworkStateListener.init();
		// Runs before the splash is shown, so upgrade handling and the stored version are settled
		// first.
		detectStartType();
		// The splash goes into the item container, and executePendingTransactions attaches it at
		// once, so isShowingSplash and the isAdded check in handleIntent see it right away.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(mItemContainer.getId(), mSplashFragment)
				.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		AnalyticsBoss.getInstance().trackScreenView("Splash");
		// If the SDK is not yet initialized, the request waits for the init listener, which
		// onDestroy detaches.
		if (PeakSdk.getIsInitialized()) {
			requestArticlesAndInit();
		} else {
			PeakSdk.setOnPeakSdkInitializationFinish(new PeakSdk.OnPeakSdkInitializationFinishListener() {
				@Override
				public void onPeakSdkInitializationFinish() {
					requestArticlesAndInit();
				}
			});
		}
		initiateReact();
		// Runs after the splash is added, so a breaking-news push is stored as mPostSplashAction
		// instead of running at once.
		handleIntent(getIntent());
		PAToolKit.createAppShortCut(getApplicationContext(), getClass());
		PushBoss.disableParse();
		PushBoss.getDisposablePushBoss().onCreate(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The clone keeps the full state, including what super saved; outState is cleared
		// afterwards, so the system-held bundle carries nothing.
		SavedInstanceFragment.getInstance(getFragmentManager()).pushData((Bundle) outState.clone());
		outState.clear();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// Restores from the same SavedInstanceFragment store instead of the bundle the system
		// passes in.
		super.onRestoreInstanceState(SavedInstanceFragment.getInstance(getFragmentManager()).safePopData());
	}


	private void requestArticlesAndInit() {
		// A previous init request is cancelled and its listener detached, so only the newest
		// request's result is handled.
		if (mGetArticlesAndInitRequest != null) {
			mGetArticlesAndInitRequest.cancel();
			mGetArticlesAndInitRequest.setOnResultListener(null);
		}
		// onNetworkStateChanged reads this time to hold off retries for 2000 ms.
		mGetArticlesAndInitTimeStamp = System.currentTimeMillis();
		// Fetches page 1 with the main feed sort mode from resources; launchFragment later asks
		// for page 2.
		mGetArticlesAndInitRequest = GetArticlesAndInitRequest.instantiate(getResources().getInteger(R.integer.main_feed_sort_mode), 1);
		mGetArticlesAndInitRequest.setOnResultListener(new OnResultListener<ArticlesAndConfiguration>() {
			@Override
			public void onResult(AbsBelvinexRequest<ArticlesAndConfiguration> request, ArticlesAndConfiguration result, BelvinexError error) {
				// Results that arrive after the activity is finishing or destroyed are dropped.
				if (isAlive()) {
					Logger.info("Got something Exception ? {}", error);
					if (error == null) {
						List<Configuration> configurations = result.getConfigurations();
						mConfiguration = SimpleConfiguration.fromConfigurationList(configurations);
						// The tint flags from the raw config are overwritten only when the server
						// sends an accent color and a raw config was read.
						if (null != mConfiguration.getAccentColor() && null != mProjectConfiguration) {
							mProjectConfiguration.flags.put("autoTinting", String.valueOf(SimpleConfiguration.isAutoTintingEnabled()));
							mProjectConfiguration.flags.put("tintColor", "#" + Integer.toHexString(SimpleConfiguration.getTintColor()).substring(2));
						}
						FeedMenuStructure feedMenu = null;
						// If several entries have that type the last one wins, and if none does,
						// feedMenu stays null; parseFeedMenu also returns null on a bad value.
						for (Configuration configuration : configurations) {
							if (configuration.getTypeName().equals("FeedMenuStructure")) {
								feedMenu = parseFeedMenu(configuration.getValue());
							}
						}
						mTimeOfNextEdition = SimpleConfiguration.parseTimeOfNextEdition(mConfiguration.getTimeOfNextEdition());
						ArticleHelper.sortBySortValue(result.getArticles());
						// onGotItems needs mInitArrived, mArticles and mFeedMenuStructure; the
						// feed itself appears only when the ad provider reports through
						// onAdsArrived.
						mInitArrived = true;
						mArticles = result.getArticles();
						mFeedMenuStructure = feedMenu;
						// Providers are built once; a second successful init reuses the existing
						// ones because of the null check inside.
						createAdProviders();
						InterstitialAdsManager.showInterstitialOnStart(getContextActivity());
					} else {
						// On error, a dialog shows the internal error code, and its retry button
						// starts a fresh init request.
						AlertDialog.Builder builder = new AlertDialog.Builder(SdkMainActivity.this);
						builder.setMessage(getString(R.string.init_error, String.valueOf(error.getInternalCode())))
								.setTitle(R.string.init_error_title)
								.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										requestArticlesAndInit();
									}
								}).create().show();
					}
				}
			}
		});
		mGetArticlesAndInitRequest.execute();
	}

	private void initiateReact() {
		String devHost = ConfigSupplier.getString("DEV_HOST");
		Logger.info("are we debugable ? {} dev host = {}", ConfigSupplier.isDebuggable(), devHost);
		// In debuggable builds with a DEV_HOST, "host:8081" is stored under debug_http_host, the
		// preference React Native's developer support reads for the packager host; in any other
		// case the key is removed.
		if (ConfigSupplier.isDebuggable() && !TextUtils.isEmpty(devHost)) {
			SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = myPrefs.edit();
			editor.putString("debug_http_host", devHost + ":8081");
			editor.commit();
		} else {
			SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = myPrefs.edit();
			editor.remove("debug_http_host");
			editor.commit();
		}
		mInnerItemReactPackage = new InnerItemReactPackage(this);
		// With BUNDLED set, the JS bundle loads from assets/bundle.js and developer support is
		// off; without it, no bundle file is given and developer support follows the debuggable
		// flag.
		boolean bundled = ConfigSupplier.getBoolean("BUNDLED");
		mReactInstanceManager = ReactInstanceManager.builder()
				.setApplication(getApplication())
				.setBundleAssetName("bundle.js")
				.setJSMainModuleName("index.android")
				.setJSBundleFile(bundled ? "assets://bundle.js" : null)
				.addPackage(new MainReactPackage(false))
				.addPackage(mInnerItemReactPackage)
				.setUseDeveloperSupport(bundled ? false : ConfigSupplier.isDebuggable())
				.setInitialLifecycleState(LifecycleState.RESUMED)
				.build();
	}

	/**
	 * Needs mConfiguration, so it is called only from the init result handler.
	 */
	private void createAdProviders() {
		if (null == mFeedAdsProvider) {
			mFeedAdsProvider = new FeedAdsProvider(this);
			// Cache sizes arrive as strings; safeParseInt falls back to 0 for the feed ads and -1
			// for the inner-item banners when a value does not parse.
			FacebookNativeAdsProvider provider = new FacebookNativeAdsProvider(this, mConfiguration.getFeedFacebookAdsUnit(), StringUtils.safeParseInt(mConfiguration.getFeedFacebookAdsCacheSize(), 0));
			mFeedAdsProvider.addProvider(provider);
			mFeedAdsProvider.setOnAdsArrivedListener(this);
			// Asks for ads; when they arrive the provider calls onAdsArrived.
			mFeedAdsProvider.pollMore();
			mInnerItemAdsProvider = new InnerItemAdsProvider(this);
			DFPAdsProvider dfpAdsProvider = new DFPAdsProvider(this, mConfiguration.getInnerItemAdUnit(), StringUtils.safeParseInt(mConfiguration.getInnerItemAdCacheSize(), -1));
			mDFPAdsProvider = dfpAdsProvider;
			mInnerItemAdsProvider.getBannerAdsProvider().addProvider(dfpAdsProvider);
			mInnerItemAdsProvider.getBannerAdsProvider().pollMore();
			InterstitialAdsManager.setAdunits(mConfiguration.getFeedInterstitialAdUnit(), mConfiguration.getTagInterstitialAdUnit());
		}
	}

	/**
	 * A first run (no stored version) and a version change take the same path:
	 * UpgradeManager.onStart, then the current version is stored and the "welcome" flag is reset
	 * to false; an unchanged version does nothing.
	 */
	private void detectStartType() {
		String currentVersion = SdkApplication.getAppVersion();
		String versionOfLastRun = getSharedPreferences("feed", Context.MODE_PRIVATE).getString("VersionOfLastRun", "");
		boolean saveVer = false;
		if (TextUtils.isEmpty(versionOfLastRun)) {
			saveVer = true;
			UpgradeManager.onStart(this);
		} else if (!TextUtils.equals(currentVersion, versionOfLastRun)) {
			saveVer = true;
			UpgradeManager.onStart(this);
		}
		if (saveVer) {
			getSharedPreferences("feed", Context.MODE_PRIVATE).edit().putString("VersionOfLastRun", currentVersion).commit();
			getSharedPreferences("feed", Context.MODE_PRIVATE).edit().putBoolean("welcome", false).commit();
		}
	}

	/**
	 * Any exception, including one from a null value, leaves the result null, so callers get null
	 * for an absent or malformed menu.
	 */
	private FeedMenuStructure parseFeedMenu(String value) {
		FeedMenuStructure retVal = null;
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			ByteArrayInputStream bis = new ByteArrayInputStream(value.getBytes());
			JsonReader reader = new JsonReader(new InputStreamReader(bis, "UTF-8"));
			retVal = gson.fromJson(reader, FeedMenuStructure.class);
			reader.close();
			bis.close();
		} catch (Exception e) {

		}
		return retVal;
	}

	/**
	 * Acts only while the feed is visible; otherwise it falls back to onBackPressed. An open
	 * overlay is closed through onBackPressed; an inline article is closed only when no transition
	 * is running.
	 */
	@Override
	public void closeInnerItem() {
		if (mFeedFragment != null && mFeedFragment.isVisible()) {
			if (mFeedFragment.getCurrentFeedMenu() != null) {
				// The feed is about to show again, so its current menu label is tracked as a
				// screen view.
				AnalyticsBoss.getInstance().trackScreenView(mFeedFragment.getCurrentFeedMenu().label);
			}
			if (mOverlayContainer.getChildCount() > 0) {
				onBackPressed();
			} else if (mItemContainer.getChildCount() > 0 && !FragmentTransitionHelper.isInTransition()) {
				if (mVisibleArticleFragment != null) {
					if (null != mVisibleArticleFragment.getReactAppName() && mVisibleArticleFragment.getReactAppName().equals("BreakingNewsApp")) {
						// Breaking news is closed with the reveal animation back toward its source
						// view instead of the slide.
						closeBreakingNews(null);
					} else {
						// Cubic curve with control points (0.47, 0) and (0.745, 0.715), so the 400
						// ms slide starts slowly and speeds up.
						Interpolator interpolator = PathInterpolatorCompat.create(0.47f, 0, 0.745f, 0.715f);
						FragmentTransitionHelper.transition(interpolator, new TranslateToRightAnimation(), new ScaleOutAnimation(), mItemContainer, mContainer, new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								Logger.info("bugggg | calling super.onbackpressed");
								if (isAlive()) {
									try {
										// Pops the "Article" back-stack entry once the slide ends;
										// any exception from the pop is swallowed.
										SdkMainActivity.super.onBackPressed();
									} catch (Exception ignored) {
									}
								}
							}
						}, 400);
					}
					// Cleared right away, before the close animation finishes, so other paths
					// treat the article as already gone.
					mVisibleArticleFragment = null;
				}
			}
		} else {
			onBackPressed();
		}
	}

	/**
	 * The reveal shrinks toward mBreakingNewsSrc over 190 ms; the back stack is popped before the
	 * optional listener runs, so openBreakingNewsArticle opens its article only after the
	 * breaking-news fragment is gone.
	 */
	private void closeBreakingNews(final Animator.AnimatorListener listener) {

		FragmentTransitionHelper.transition(new AccelerateInterpolator(), new RevealOutAnimation(mItemContainer.getWidth(), mItemContainer.getHeight(), mBreakingNewsSrc), new OverlayAnimation(), mItemContainer, mContainer, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (isAlive()) {
					super.onAnimationEnd(animation);
					Logger.info("calling super.onbackpressed");
					SdkMainActivity.super.onBackPressed();
					if (listener != null) {
						listener.onAnimationEnd(animation);
					}
				}
			}
		}, 190);
	}

	@Override
	public void unlockOrientation() {
		// Lets the sensor pick the orientation; mOrientationUnlocked also lets
		// mOrientationResetRunnable restore sensor mode after a toggle.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		mOrientationUnlocked = true;
	}

	@Override
	public void restoreOrientation() {
		// Locks portrait and cancels any pending reset so a queued runnable cannot unlock it
		// again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mHandler.removeCallbacks(mOrientationResetRunnable);
		mOrientationUnlocked = false;
	}

	@Override
	public void toggleOrientation() {
		if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

		mHandler.removeCallbacks(mOrientationResetRunnable);
		mHandler.postDelayed(mOrientationResetRunnable, 5000);
	}

	@Override
	public boolean isOrientationLandscape() {
		return getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Does nothing while orientation is locked, so a reset that fires after restoreOrientation
	 * leaves portrait in place.
	 */
	private Runnable mOrientationResetRunnable = new Runnable() {
		@Override
		public void run() {
			if (mOrientationUnlocked)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	};

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	/**
	 * Over-scroll distance becomes a fraction of the container width, for example 270 px on a 1080
	 * px container gives 0.25, and it drives the last transition's progress only while an inline
	 * article is shown.
	 */
	@Override
	public void onInnerItemOverScroll(float distance) {
		float step = distance / mContainer.getWidth();
		if (mVisibleArticleFragment != null && mVisibleArticleFragment.isAdded() && mItemContainer.getChildCount() > 0) {
			FragmentTransitionHelper.lastTransitionStep(step);
		}
	}

	@Override
	public void onInnerItemOverScrollEnded() {
		if (mVisibleArticleFragment != null && mVisibleArticleFragment.isAdded() && mItemContainer.getChildCount() > 0 && !FragmentTransitionHelper.isInTransition()) {
			// A step above 0.6 reverts the transition and keeps the article; for example 0.7
			// reverts, while 0.4 finishes the close and pops the back stack.
			if (FragmentTransitionHelper.lastStep() > 0.6f) {
				FragmentTransitionHelper.animateRevertLastStep();
			} else {
				boolean animating = FragmentTransitionHelper.animateFinishLastStep(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (isAlive()) {
							super.onAnimationEnd(animation);
							if (mVisibleArticleFragment != null) {
								mVisibleArticleFragment = null;
								SdkMainActivity.super.onBackPressed();
							}
						}
					}
				});
				// When the helper starts no finishing animation, the ordinary back handling closes
				// the article instead.
				if (!animating) {
					onBackPressed();
				}
			}
		}
	}

	/**
	 * isDestroyed exists only from API 17, so older devices check only isFinishing.
	 */
	private boolean isAlive() {
		return !isFinishing() && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || !isDestroyed());
	}


	@Override
	public void openOverlayArticle(String articleId, boolean fade) {
		if (isAlive()) {
			openArticle(true, articleId, fade);
		}
	}

	@Override
	public Activity getContextActivity() {
		return this;
	}

	@Override
	public void openDevMenu() {
		// The React developer menu opens only in debuggable builds.
		if (ConfigSupplier.isDebuggable()) {
			mReactInstanceManager.showDevOptionsDialog();
		}
	}

	@Override
	public void onBackPressed() {
		if (mWillShowOverlayContainer) {
			//an overlay was requested while the splash is still showing, take the splash out so the overlay has a place to go into
			removeSplash(mWrappedFeedFragment, false);
		}

		// The flag is cleared after the splash check; if the feed did not exist yet, removeSplash
		// did nothing, and a later launchFragment then removes the splash with animation.
		boolean hasFeedFragment = mFeedFragment != null && mFeedFragment.isVisible();
		mWillShowOverlayContainer = false;
		Logger.info("onBackPressed hasFeedFragment ? {}", hasFeedFragment);
		if (hasFeedFragment) {
			if (mOverlayContainer.getChildCount() > 0) {
				Logger.info("overlay present, closing it");
				mVisibleArticleFragment = null;
				// The overlay slides out to the right by the item container width, and the back
				// stack is popped once the slide ends. An article that the pop brings back (one
				// that openArticle replaced) is shown again.
				mOverlayContainer.animate().translationX(mItemContainer.getWidth())
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								if (isAlive()) {
									super.onAnimationEnd(animation);
									SdkMainActivity.super.onBackPressed();
									if (mOverlayContainer.getChildCount() > 0) {
										mOverlayContainer.setTranslationX(0);
									}
								}
							}
						});
			} else if (mItemContainer.getChildCount() > 0) {
				Logger.info("item present, closing it");
				// The article fragment gets the press first; closeInnerItem runs only when the
				// fragment does not consume it, and nothing happens if no article is recorded.
				if (null != mVisibleArticleFragment && !mVisibleArticleFragment.onBackPressed()) {
					closeInnerItem();
				}
			} else {
				// The feed fragment gets the press first; when it returns false, the default
				// handling pops the back stack or finishes the activity.
				if (!mFeedFragment.onBackPressed()) {
					Logger.info("feed fragment catches the backpress");
					super.onBackPressed();
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Menu-key presses go to the inline article when one is open over a visible feed; all
		// other keys take the default path.
		if (keyCode == KeyEvent.KEYCODE_MENU && mFeedFragment != null && mFeedFragment.isVisible() && mItemContainer.getChildCount() > 0 && mVisibleArticleFragment != null) {
			mVisibleArticleFragment.onKeyUp(keyCode, event);
			consumed = true;
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}

	private void onGotItems() {
		// The first ad arrival after a successful init launches the feed; later arrivals do
		// nothing, as mStartupPhaseEnded stays true.
		if (!mStartupPhaseEnded && mInitArrived && isAlive()) {
			mStartupPhaseEnded = true;
			launchFragment(mArticles, mFeedMenuStructure);
			// launchFragment drained every available ad, so more are requested for later pages.
			mFeedAdsProvider.pollMore();
		}
	}

	@Override
	protected void onDestroy() {
		// The feed fragment is removed before super.onDestroy; a failure is logged and teardown
		// continues.
		if (mWrappedFeedFragment != null) {
			try {
				getSupportFragmentManager().beginTransaction().remove(mWrappedFeedFragment).commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
			} catch (Exception e) {
				Logger.error("Trying to remove " + mWrappedFeedFragment, e);
			}
		}
		super.onDestroy();
		Logger.info("activity instance destroyed {}", this);
		// Teardown runs in this order inside one catch, so an exception logs to Crashlytics and
		// skips the remaining steps.
		try {
			mContainer.removeAllViews();
			mItemContainer.removeAllViews();
			mOverlayContainer.removeAllViews();
			mMainContainer.removeAllViews();
			if (null != mNetworkStateListener) {
				mNetworkStateListener.destroy();
			}
			mNetworkStateListener = null;
			if (null != mReactInstanceManager) {
				mReactInstanceManager.onDestroy();
			}
			// Detaches the init listener, so a late SDK init cannot call requestArticlesAndInit on
			// this destroyed instance.
			PeakSdk.setOnPeakSdkInitializationFinish(null);
			if (null != mInnerItemReactPackage) {
				mInnerItemReactPackage.onDestroy();
			}
			mInnerItemReactPackage = null;
			mOrientationResetRunnable = null;
			if (null != mFeedAdsProvider) {
				mFeedAdsProvider.setOnAdsArrivedListener(null);
				mFeedAdsProvider.onDestroy();
			}
			if (null != mDFPAdsProvider) {
				mDFPAdsProvider.onDestroy();
			}
			mInnerItemAdsProvider = null;
			mFeedAdsProvider = null;
			mDFPAdsProvider = null;
			mContainer = null;
			mArticlesAndConfiguration = null;
			mWrappedFeedFragment = null;
			mFeedFragment = null;
			mVisibleArticleFragment = null;
			mItemContainer = null;
			mMainContainer = null;
			mOverlayContainer = null;
			mSplashFragment = null;
			if (null != mHandler) {
				// Drops pending posts, including a delayed push overlay, an orientation reset and
				// the delayed React pause.
				mHandler.removeCallbacksAndMessages(null);
			}
			mHandler = null;
			mPendingRequest = null;
			mPendingFeedChangeRequest = null;
			if (null != mGetArticlesAndInitRequest) {
				mGetArticlesAndInitRequest.setOnResultListener(null);
			}
			mGetArticlesAndInitRequest = null;
			mReactInstanceManager = null;
			mBottomToast = null;
			if (null != mArticles) {
				mArticles.clear();
			}
		} catch (Throwable t) {
			if (null != Crashlytics.getInstance()) {
				Crashlytics.logException(t);
			}
		}
	}

	/**
	 * Tracks the first menu entry, drains all ready ads into the article list, appends a page-2
	 * loader when the main feed is endless, and swaps the splash for the feed unless an overlay is
	 * pending.
	 */
	private void launchFragment(List<Article> articles, FeedMenuStructure feedMenu) {
		if (null != feedMenu && null != feedMenu.feedMenu) {
			// get(0) requires the menu list to have at least one entry when it is present.
			AnalyticsBoss.getInstance().trackFeedShown(feedMenu.feedMenu.get(0).label);
			AnalyticsBoss.getInstance().trackScreenView(feedMenu.feedMenu.get(0).label);
		}
		ArrayList<BelviNexAd> belviNexAds = new ArrayList<>();
		while (mFeedAdsProvider.hasAdsAvailable()) {
			belviNexAds.add(mFeedAdsProvider.poll());
		}
		// The last argument is true only when the main feed sort mode equals the
		// page-id-and-edition sort mode in resources.
		List<ItemWrapper<?>> wrappers = ArticleListBuilder.injectAds(articles, belviNexAds, mConfiguration, getResources().getInteger(R.integer.main_feed_sort_mode) == this.getResources().getInteger(R.integer.api_sort_mode_page_id_and_edition));
		for (ItemWrapper<?> wrapper : wrappers) {
			if (wrapper.getItemType() == ItemWrapper.ItemType.Article) {
				Logger.info("article type = {}", ArticleHelper.getAttributeValue((Article) wrapper.getWrapped(), "Article_Type"));
			} else if (wrapper.getItemType() == ItemWrapper.ItemType.Ad) {
				Logger.info("Ad type = {}", ((WrappedAd) wrapper).getDisplayType());
			}
		}
		if (this.getResources().getBoolean(R.bool.main_feed_endless)) {
			// Page 2, because the init request already fetched page 1.
			GetArticlesRequest request = new GetArticlesRequest(2, this.getResources().getInteger(R.integer.main_feed_sort_mode));
			Loader loaderItem = new Loader(request);
			WrappedLoader loader = new WrappedLoader(loaderItem);
			wrappers.add(loader);
		}
		mWrappedFeedFragment = WrappedFeedFragment.newInstance(wrappers, feedMenu, mTimeOfNextEdition, null == mProjectConfiguration ? null : mProjectConfiguration.loader);
		if (!mWillShowOverlayContainer) {
			removeSplash(mWrappedFeedFragment, true);
		}
	}

	private void removeSplash(WrappedFeedFragment feedFragment, boolean animate) {
		// Nothing happens unless the activity is alive, the splash is still added and a feed
		// fragment exists.
		if (isAlive() && isShowingSplash() && null != feedFragment) {
			getSupportFragmentManager().beginTransaction().replace(mContainer.getId(), feedFragment).commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
			if (animate) {
				Logger.info("animate splash out");
				// Posting twice defers the transition by two passes of the main message queue
				// after the feed replace has executed.
				mContainer.post(new Runnable() {
					@Override
					public void run() {
						mContainer.post(new Runnable() {
							@Override
							public void run() {
								if (!FragmentTransitionHelper.isInTransition()) {
									Logger.info("animate splash out actual");
									FragmentTransitionHelper.transition(null, getSplashOutAnimation(), getSplashInAnimation(), mItemContainer, mContainer, new AnimatorListenerAdapter() {
										public void onAnimationEnd(Animator animation) {
											if (isAlive()) {
												Logger.info("animate splash out finished");
												// The item container is hidden while the splash is
												// removed and then shown again, now empty, ready for
												// inline articles.
												mItemContainer.setVisibility(View.INVISIBLE);
												getSupportFragmentManager().beginTransaction().remove(mSplashFragment).commitAllowingStateLoss();
												getSupportFragmentManager().executePendingTransactions();
												mItemContainer.setVisibility(View.VISIBLE);
												if (null != mPostSplashAction) {
													mPostSplashAction.run();
													mPostSplashAction = null;
												}
											}
										}
									}, 500);
								} else {
									// If another transition is running the splash stays, and
									// mPostSplashAction does not run.
									Logger.error("not removing splash because isInTransition");
								}
							}
						});
					}
				});
			} else { //no animation
				Logger.info("take splash out");
				mItemContainer.setVisibility(View.INVISIBLE);
				getSupportFragmentManager().beginTransaction().remove(mSplashFragment).commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
				mItemContainer.setVisibility(View.VISIBLE);
				if (null != mPostSplashAction) {
					mPostSplashAction.run();
					mPostSplashAction = null;
				}
			}
		} else {
			Logger.error("not removing splash");
		}
	}

	private PeakAnimation getSplashInAnimation() {
		// The animation class is named in a string resource; FoldIn is used when no instance can
		// be created from it.
		PeakAnimation animationInstance = UiUtils.getAnimationInstance(getString(R.string.cfg_clz_splash_peakanimation_in));
		return animationInstance == null ? new FoldInAnimation() : animationInstance;
	}

	private PeakAnimation getSplashOutAnimation() {
		// Same lookup for the outgoing side, falling back to FoldOut.
		PeakAnimation animationInstance = UiUtils.getAnimationInstance(getString(R.string.cfg_clz_splash_peakanimation_out));
		return animationInstance == null ? new FoldOutAnimation() : animationInstance;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof WrappedFeedFragment) {
			// This is the only place mFeedFragment is assigned. It happens when launchFragment or
			// removeSplash attaches the WrappedFeedFragment.
			mFeedFragment = (FeedFragment<ItemWrapper<?>>) fragment;
			mFeedFragment.setSimpleConfiguration(mConfiguration);
		}
	}

	private void openWebURL(String webUrl) {
		// An empty or null URL is ignored; anything else goes to whichever app handles
		// ACTION_VIEW.
		if (!TextUtils.isEmpty(webUrl)) {
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
			startActivity(i);
		}
	}

	@Override
	public void onItemClicked(final View view, final ItemWrapper<?> wrapper) {
		// Only article items count, and only when no inline article is open; articles that are ads
		// open their web URL instead of a fragment.
		if (wrapper.getItemType() == ItemWrapper.ItemType.Article && mItemContainer.getChildCount() == 0) {
			WrappedArticle wa = (WrappedArticle) wrapper;
			if (ArticleHelper.isBelvinexAd(wa.getWrapped())) {
				AnalyticsBoss.getInstance().trackScreenView("InternalItemAdvert");
				String webUrl = ArticleHelper.getAttributeValue(wa.getWrapped(), "Article_WebUrl");
				openWebURL(webUrl);
			} else {
				AnalyticsBoss.getInstance().trackArticleEvent(AnalyticsBoss.ArticleEvent.ITEM_CLICKED, wa.getWrapped());
				ArticleFragment fragment = new ArticleFragment.Builder()
						.setProjectConfiguration(mProjectConfiguration)
						.setArticle(wa.getWrapped())
						.setConfiguration(mConfiguration)
						.build();
				mVisibleArticleFragment = fragment;
				getSupportFragmentManager().beginTransaction().add(mItemContainer.getId(), fragment).addToBackStack("Article").commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
				// Cutoff by the tapped view's height against the feed's: full height gives 0.34,
				// half gives 0.5, a third gives 0.67 at the top and 0.34 elsewhere. For example,
				// with an 1800 px feed, a 600 px view at top 0 gives 0.67, and one at top 1200
				// (above 900) gives 0.34; other heights keep the previous values.
				if (view.getHeight() == mFeedFragment.getView().getHeight()) {
					mCutoffPointFeed = 0.33999997f;
					mCutoffPointInner = mCutoffPointFeed;
				} else if (view.getHeight() == mFeedFragment.getView().getHeight() / 2) {
					mCutoffPointFeed = 0.5f;
					mCutoffPointInner = 0.5f;
				} else if (view.getHeight() == mFeedFragment.getView().getHeight() / 3) {
					if (view.getTop() == 0) {
						mCutoffPointFeed = 0.66999996f;
						mCutoffPointInner = 0.66999996f;
					} else if (view.getTop() > mFeedFragment.getView().getHeight() / 2) {
						mCutoffPointFeed = 0.33999997f;
						mCutoffPointInner = mCutoffPointFeed;
					} else {
						mCutoffPointFeed = 0.33999997f;
						mCutoffPointInner = 0.33999997f;
					}
				}

				// Hidden for 200 ms, then shown, and a 400 ms transition runs ScaleOutAnimation on
				// mContainer and TranslateToRightAnimation on mItemContainer, the reverse pairing
				// of closeInnerItem.
				mItemContainer.setVisibility(View.INVISIBLE);
				mContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						mItemContainer.setVisibility(View.VISIBLE);
						if (!FragmentTransitionHelper.isInTransition()) {
							FragmentTransitionHelper.transition(PathInterpolatorCompat.create(0.53f, 0.01f, 0.61f, 0.99f), new ScaleOutAnimation(), new TranslateToRightAnimation(), mContainer, mItemContainer, null, 400);
						}
					}
				}, 200);
			}
		}
	}

	public void addOverlayFragment(PeakFragment fragment, boolean fade) {
		// The overlay starts fully transparent for a fade, or one container width to the right for
		// a slide, and then animates to alpha 1 or offset 0.
		if (fade) {
			// The overlay starts fully transparent or shifted one container width to the right,
			// then animates to alpha 1 or to offset 0. A fade starts at offset 0, which an earlier
			// slide-out close (onBackPressed) does not restore.
			mOverlayContainer.setAlpha(0);
			mOverlayContainer.setTranslationX(0);
		} else {
			mOverlayContainer.setTranslationX(mContainer.getWidth());
		}
		// Each overlay gets a back-stack entry named "Article", so one back press removes one
		// overlay.
		getSupportFragmentManager().beginTransaction().add(mOverlayContainer.getId(), fragment).addToBackStack("Article").commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		if (fade) {
			mOverlayContainer.animate().alpha(1).setListener(new AnimatorListenerAdapter() {

			});
		} else {
			mOverlayContainer.animate().translationX(0).setListener(new AnimatorListenerAdapter() {

			});
		}
	}

	public void replaceOverlayFragment(PeakFragment fragment) {
		// Replacing adds another back-stack entry, so back returns to the article that was
		// replaced.
		getSupportFragmentManager().beginTransaction().replace(mOverlayContainer.getId(), fragment).addToBackStack("Article").commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	public void openArticle(boolean overlay, String articleId, boolean fade) {
		// After onDestroy the container is null, so late calls do nothing.
		if (null != mOverlayContainer) {
			mWillShowOverlayContainer = true;
			ArticleFragment fragment = new ArticleFragment.Builder()
					.setArticleId(articleId)
					.setOverlay(overlay)
					.setProjectConfiguration(mProjectConfiguration)
					.setConfiguration(mConfiguration)
					.build();
			if (mOverlayContainer.getChildCount() > 0) {
				replaceOverlayFragment(fragment);
			} else {
				addOverlayFragment(fragment, fade);
			}
		}
	}

	@Override
	public void onItemAppeared(final ItemWrapper<?> wrapper) {
		// Look-ahead paging: for example, with 20 items and idx 17, 17+3 reaches 20, so the scan
		// looks for a loader from 17 on; idx 16 gives 19 and starts nothing.
		int idx = mFeedFragment.indexOfItem(wrapper);
		if (null == mPendingRequest) {
			final FinalizerWrapper<ItemWrapper> next = new FinalizerWrapper<>();
			if (wrapper.getItemType() != ItemWrapper.ItemType.LoadingScreen && idx + 3 >= mFeedFragment.itemCount()) {
				for (int i = idx; i < mFeedFragment.itemCount(); i++) {
					ItemWrapper item = mFeedFragment.itemAtPosition(i);
					if (item.getItemType() == ItemWrapper.ItemType.LoadingScreen) {
						next.set(item);
						Logger.info("Found next loading screen at position {}, current displayed position is {}", i, idx);
						break;
					}
				}
			} else if (wrapper.getItemType() == ItemWrapper.ItemType.LoadingScreen) {
				next.set(wrapper);
			}
			if (null != next.get() && next.get().getItemType() == ItemWrapper.ItemType.LoadingScreen) {
				WrappedLoader wl = (WrappedLoader) next.get();
				Loader wrapped = wl.getWrapped();
				// The loader's own request object is reused; after a successful page its page
				// number is raised by one and it is wrapped in a new loader.
				final GetArticlesRequest pendingRequest = (GetArticlesRequest) wrapped.getPendingRequest();
				pendingRequest.setOnResultListener(new OnResultListener<List<Article>>() {
					@Override
					public void onResult(AbsBelvinexRequest<List<Article>> request, List<Article> result, BelvinexError error) {
						Logger.info("onresult - error \"{}\"", error);
						if (mFeedFragment != null && null == error && null != mFeedAdsProvider) {
							List<ItemWrapper<?>> list;
							if (mFeedFragment.isMainFeed()) {
								mFeedAdsProvider.pollMore();
								ArticleHelper.sortBySortValue(result);
								ArrayList<BelviNexAd> belviNexAds = new ArrayList<>();
								while (mFeedAdsProvider.hasAdsAvailable()) {
									belviNexAds.add(mFeedAdsProvider.poll());
								}
								list = ArticleListBuilder.injectAds(result, belviNexAds, mConfiguration, getResources().getInteger(R.integer.main_feed_sort_mode) == SdkMainActivity.this.getResources().getInteger(R.integer.api_sort_mode_page_id_and_edition));
							} else {
								list = new ArrayList<>();
								for (Article article : result) {
									list.add(new WrappedArticle(article));
								}
							}
							boolean hasItems = list.size() > 0;
							// For the main feed when it is not endless, no further loader is
							// added; for other feeds a loader follows any non-empty page, so an
							// empty page ends paging.
							hasItems = mFeedFragment.isMainFeed() && !getResources().getBoolean(R.bool.main_feed_endless) ? false : hasItems;
							if (hasItems) {
								pendingRequest.setPageNumber(pendingRequest.getPageNumber() + 1);
								Loader loaderItem = new Loader(pendingRequest);
								WrappedLoader wl = new WrappedLoader(loaderItem);
								list.add(wl);
							}
							// The feed gets both the loader that triggered the page and the new
							// items.
							mFeedFragment.onNextPageItems(next.get(), list);
						}
						// Reset even on error, so the next appearance of the loader retries.
						mPendingRequest = null;
					}
				});
				// Set before execute, so an appearance during the request cannot start a second
				// one.
				mPendingRequest = pendingRequest;
				pendingRequest.execute();
			}
		}
	}

	@Override
	public void onFeedChosen(FeedMenu feedMenu) {
		if (null != mPendingFeedChangeRequest) {
			mPendingFeedChangeRequest.cancel();
		}
		// Old items go first; the single loader added below is the new feed's only content until
		// its request returns.
		mFeedFragment.clearItems(null);
		// The old feed's page request is cancelled, so that its late result adds nothing to the new
		// feed, and clearing it lets the new feed's loader start a page request.
		if (null != mPendingRequest) {
			mPendingRequest.cancel();
		}
		mPendingRequest = null;
		AnalyticsBoss.getInstance().trackFeedShown(feedMenu.label);
		AnalyticsBoss.getInstance().trackScreenView(feedMenu.label);
		// Page 1 of the chosen feed, built from that menu entry's article type, sort mode and
		// parameters.
		GetArticlesRequest request = ArticleRequestFactory.requestFor(feedMenu.getArticlesType, 1, feedMenu.sortMode, feedMenu.paramsAsMap());
		mPendingFeedChangeRequest = request;
		Loader loaderItem = new Loader(request);
		WrappedLoader loader = new WrappedLoader(loaderItem);
		List<ItemWrapper<?>> wrappers = new ArrayList<>();
		wrappers.add(loader);
		// The loader's request runs when onItemAppeared is called for that loader.
		mFeedFragment.onNextPageItems(null, wrappers);
	}

	@Override
	public void openSettings() {
		AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.SETTINGS_CLICKED);
		AnalyticsBoss.getInstance().trackScreenView("Settings");
		Intent settings = new Intent(this, SettingsActivity.class);
		// The current feed label, when there is one, is passed to settings as the "screen" extra.
		if (mFeedFragment.getCurrentFeedMenu() != null) {
			settings.putExtra("screen", mFeedFragment.getCurrentFeedMenu().label);
		}
		startActivity(settings);
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.empty_anim);
	}

	@Override
	public void signIn() {
		// Nothing happens while a session operation is loading; otherwise the dialog offers
		// sign-out or sign-in depending on the current state.
		if (!SessionManager.getInstance().isLoading()) {
			if (SessionManager.getInstance().isSignedIn()) {
				AlertDialog.Builder bld = new AlertDialog.Builder(this);
				bld.setMessage(R.string.sign_out_dlg_msg);
				bld.setPositiveButton(R.string.sign_out_dlg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SessionManager.getInstance().logout();
					}
				});
				bld.setNegativeButton(R.string.sign_out_dlg_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				bld.create().show();
			} else {
				// The sign-in dialog is built on SdkApplication's current activity, not on this
				// one.
				AlertDialog.Builder bld = new AlertDialog.Builder(SdkApplication.getCurrentActivity());
				bld.setMessage(R.string.sign_in_dlg_msg);
				bld.setPositiveButton(R.string.sign_in_dlg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SessionManager.getInstance().login();
					}
				});
				bld.setNegativeButton(R.string.sign_in_dlg_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				bld.create().show();
			}
		}
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(enterAnim, exitAnim);
	}

	@Override
	public void onReturnFromBackground(long timeAwayInMS) {
		super.onReturnFromBackground(timeAwayInMS);
		// The feed hears about the return only when it is visible, its menu is closed and no
		// inline or overlay article is open.
		if (null != mWrappedFeedFragment && mWrappedFeedFragment.isVisible() && !mWrappedFeedFragment.isMenuOpen()) {
			if (mOverlayContainer.getChildCount() == 0 && null == mVisibleArticleFragment && mItemContainer.getChildCount() == 0) {
				mWrappedFeedFragment.onReturnFromBackground(timeAwayInMS);
			}
		}
	}

	@Override
	public void refresh(final FeedMenu feedMenu) {
		// Always reloads page 1 of the given feed; on success the feed gets the new items plus a
		// page-2 loader.
		AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.TOP_PTR);
		final GetArticlesRequest articlesRequest = ArticleRequestFactory.requestFor(feedMenu.getArticlesType, 1, feedMenu.sortMode, feedMenu.paramsAsMap());
		articlesRequest.setOnResultListener(new OnResultListener<List<Article>>() {
			@Override
			public void onResult(AbsBelvinexRequest<List<Article>> request, List<Article> result, BelvinexError error) {
				if (isAlive()) {
					if (null == error && null != result && result.size() > 0) {
						List<ItemWrapper<?>> wrappers;
						// The first menu entry counts as the main feed and gets sorting and ads;
						// this needs mFeedMenuStructure to be non-null.
						if (feedMenu.equals(mFeedMenuStructure.feedMenu.get(0))) {
							ArticleHelper.sortBySortValue(result);
							ArrayList<BelviNexAd> belviNexAds = new ArrayList<>();
							while (null != mFeedAdsProvider && mFeedAdsProvider.hasAdsAvailable()) {
								belviNexAds.add(mFeedAdsProvider.poll());
							}
							wrappers = ArticleListBuilder.injectAds(result, belviNexAds, mConfiguration, getResources().getInteger(R.integer.main_feed_sort_mode) == SdkMainActivity.this.getResources().getInteger(R.integer.api_sort_mode_page_id_and_edition));
						} else {
							wrappers = new ArrayList<>();
							for (Article article : result) {
								wrappers.add(new WrappedArticle(article));
							}
						}
						articlesRequest.setPageNumber(articlesRequest.getPageNumber() + 1);
						Loader loaderItem = new Loader(articlesRequest);
						WrappedLoader wl = new WrappedLoader(loaderItem);
						wrappers.add(wl);
						mFeedFragment.finishRefresh(wrappers);
						if (null != mFeedAdsProvider) {
							mFeedAdsProvider.pollMore();
						}
					} else {
						// An error or an empty result ends the refresh with null, so the feed
						// keeps its items.
						mFeedFragment.finishRefresh(null);
					}
				}
			}
		});
		articlesRequest.execute();
	}

	@Override
	public void openBreakingNews(final View src) {
		// Opens only when no inline article is present; the fixed id "1" and the "BreakingNewsApp"
		// name are what closeInnerItem checks to pick the reveal close.
		if (mItemContainer.getChildCount() <= 0 && null == mVisibleArticleFragment) {
			ArticleFragment fragment = new ArticleFragment.Builder()
					.setArticleId("1")
					.setProjectConfiguration(mProjectConfiguration)
					.setConfiguration(mConfiguration)
					.setReactAppName("BreakingNewsApp")
					.setMargin(UiUtils.dp2Px(14))
					.build();
			AnalyticsBoss.getInstance().trackScreenView("BreakingNews");
			mVisibleArticleFragment = fragment;
			getSupportFragmentManager().beginTransaction().add(mItemContainer.getId(), fragment).addToBackStack("Article").commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
			mItemContainer.setVisibility(View.INVISIBLE);
			// Kept for closeBreakingNews, which collapses the reveal back toward this view.
			mBreakingNewsSrc = src;
			mContainer.postDelayed(new Runnable() {
				@Override
				public void run() {
					mItemContainer.setVisibility(View.VISIBLE);
					if (!FragmentTransitionHelper.isInTransition()) {
						// Runs after the same 200 ms delay as inline articles, revealing from src
						// over 170 ms.
						FragmentTransitionHelper.transition(new AccelerateDecelerateInterpolator(), new OverlayAnimation(), new RevealInAnimation(mItemContainer.getWidth(), mItemContainer.getHeight(), src), mContainer, mItemContainer, null, 170, false);
					}
				}
			}, 200);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the session and upgrade managers, which each check the request code.
		SessionManager.getInstance().onActivityResult(requestCode, resultCode, data);
		UpgradeManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAdsArrived(AbstractAdsProvider provider, Exception exception) {
		// onGotItems runs on the main looper through mHandler, whatever thread calls this; the
		// exception argument is not examined.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onGotItems();
			}
		});
	}

	@Override
	public void onNetworkStateChanged(boolean connected) {
		if (isAlive() && null != mBottomToast) {
			if (!connected) {
				mBottomToast.show();
			} else {
				if (mBottomToast.isShowing()) {
					mBottomToast.hide();
				}
				// Retries init only while no init has arrived and the last attempt is over 2000 ms
				// old; for example, a reconnect 1500 ms after a request does nothing, and one at
				// 2500 ms retries.
				if (!mInitArrived && System.currentTimeMillis() - mGetArticlesAndInitTimeStamp > 2000) {
					requestArticlesAndInit();
				}
			}
		}
	}

	@Override
	public InnerItemAdsProvider getInnerItemAdsProvider() {
		return mInnerItemAdsProvider;
	}

	@Override
	public ReactInstanceManager getReactInstance() {
		return mReactInstanceManager;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	private void handleIntent(Intent intent) {
		if (null != intent) {
			Bundle extras = intent.getExtras();
			// Only intents carrying the push marker extra are handled; an "operation" extra takes
			// priority over "cid".
			if (null != extras && !extras.isEmpty() && extras.containsKey("com.belvinex.peaksdk.android.push")) {
				AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.PUSH_PRESSED);
				PushBoss.getDisposablePushBoss().onPushOpen(intent);
				if (extras.containsKey("operation")) {
					String op = extras.getString("operation");
					AnalyticsBoss.getInstance().trackPushWithOperationClicked(op);
					if (null != op && op.equalsIgnoreCase(OPERATION_OPEN_NEWS_FLASH)) {
						Runnable openBreakingNews = (new Runnable() {
							@Override
							public void run() {
								if (null != mFeedFragment && mFeedFragment instanceof WrappedFeedFragment) {
									((WrappedFeedFragment) mFeedFragment).openBreakingNews();
								}
							}
						});
						// While the splash is added, breaking news waits until removeSplash has
						// taken the splash out.
						if (null != mSplashFragment && mSplashFragment.isAdded()) {
							// While the splash is added, breaking news waits until removeSplash
							// takes the splash out.
							mPostSplashAction = openBreakingNews;
						} else {
							openBreakingNews.run();
						}
					}
				} else if (extras.containsKey("cid")) {
					final String cid = extras.getString("cid");
					if (!TextUtils.isEmpty(cid)) {
						// Set at once, so launchFragment leaves the splash in place for the
						// overlay.
						mWillShowOverlayContainer = true;
						// mSplashFragment is set in onCreate and cleared only in onDestroy, so on
						// a live activity the overlay opens after 3000 ms.
						if (null != mSplashFragment) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									openOverlayArticle(cid, true);
								}
							}, 3000);
						} else {
							openOverlayArticle(cid, true);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on Genymotion and when the check is disabled; cancelling the error dialog
		// finishes the activity in non-debuggable builds.
		if (!SdkApplication.isRunningOnGenymotion() && !mGooglePlayCheckDisabled) {
			int googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
			if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
				Dialog dialog =  GoogleApiAvailability.getInstance().getErrorDialog(this, googlePlayServicesAvailable, GOOGLE_PLAY_SERVICES_REQUEST_CODE, new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						if (!ConfigSupplier.isDebuggable()) {
							finish();
						}
					}
				});
				dialog.show();
			}
		}
		// Cleared before dispatchForegroundChange, so the merged flag can become true if the
		// window has focus.
		mPaused = false;
		if (null != mDFPAdsProvider) {
			mDFPAdsProvider.resume();
		}
		PADFPBannerViewManager manager = null == mInnerItemReactPackage ? null : mInnerItemReactPackage.getPADFPBannerViewManager();
		if (null != manager) {
			manager.resume();
		}
		if (null != mReactInstanceManager) {
			mReactInstanceManager.onResume(this, null);
		}
		// After the banners and React resume, the foreground state is recomputed and passed on.
		dispatchForegroundChange();

		if (null != mFeedFragment) {
			mFeedFragment.activityResumed(this);
		}
		if (isAlive()) {
			PushBoss.getDisposablePushBoss().onResume(this);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
		dispatchForegroundChange();
		// React is paused 100 ms later, with exceptions ignored; onDestroy's handler cleanup drops
		// a pause still pending.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != mReactInstanceManager) {
					try {
						mReactInstanceManager.onPause();
					} catch (Exception ignored) {

					}
				}
			}
		}, 100);
		if (null != mDFPAdsProvider) {
			mDFPAdsProvider.pause();
		}
		PADFPBannerViewManager manager = null == mInnerItemReactPackage ? null : mInnerItemReactPackage.getPADFPBannerViewManager();
		if (null != manager) {
			manager.pause();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mHasFocus = hasFocus;
		dispatchForegroundChange();
	}

	protected void dispatchForegroundChange() {
		// Foreground means resumed and focused; for example, losing window focus to a dialog while
		// resumed gives false. The video bridge hears only about changes, the feed about every
		// call.
		boolean prev = mResolvedFocusAndActive;
		if (mPaused || !mHasFocus) {
			mResolvedFocusAndActive = false;
		} else {
			mResolvedFocusAndActive = true;
		}
		if (null != mInnerItemReactPackage) {
			final boolean changed = prev != mResolvedFocusAndActive;
			final boolean bridgePresent = mInnerItemReactPackage.getVideoPlaybackBridge() != null;
			if (changed & bridgePresent) {
				Logger.info("dispatchForegroundChange {}", mResolvedFocusAndActive);
				mInnerItemReactPackage.getVideoPlaybackBridge().onActivityFocusChange(mResolvedFocusAndActive);
			}
		}
		if (null != mFeedFragment) {
			mFeedFragment.onActivityFocusChange(mResolvedFocusAndActive);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void updateArticle(int articleId, String article) {
		// Replaces the first article item whose id matches with the parsed JSON, using the
		// yyyy-MM-dd'T'HH:mm:ss date format, and stops there; a null parse keeps the old article.
		if (null != mFeedFragment && mFeedFragment.isVisible()) {
			for (int i = 0; i < mFeedFragment.itemCount(); i++) {
				ItemWrapper item = mFeedFragment.itemAtPosition(i);
				if (item.getItemType() == ItemWrapper.ItemType.Article) {
					Article wrappedArticle = (Article) item.getWrapped();
					if (wrappedArticle.getId() == articleId) {
						GsonBuilder builder = new GsonBuilder();
						builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						Gson gson = builder.create();
						Article updatedArticle = gson.fromJson(article, Article.class);
						if (updatedArticle != null) {
							item.setWrapped(updatedArticle);
						}
						return;
					}
				}
			}
		}
	}

	@Override
	public void openBreakingNewsArticle(final String id) {
		// Tracking happens only for non-empty all-digit ids; the article opens either way.
		if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
			AnalyticsBoss.getInstance().trackArticleEvent(AnalyticsBoss.ArticleEvent.NEWSFLASH_ITEM_CLICKED, StringUtils.safeParseInt(id, -1));
		}
		// The article opens in the overlay container only after closeBreakingNews has popped the
		// breaking-news fragment, sliding in rather than fading.
		closeBreakingNews(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (isAlive()) {
					super.onAnimationEnd(animation);
					openArticle(false, id, false);
				}
			}
		});
	}

	@Override
	public void onPlaybackState(boolean playing) {
		// Keeps the screen on only while video plays.
		if (playing) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public boolean isShowingSplash() {
		// True only while the splash fragment is added.
		return null == mSplashFragment ? false : mSplashFragment.isAdded();
	}

	@TestOnlyMethod
	public int getCurrentPage() {
		// Test helper that returns 0 when no feed is attached.
		return mFeedFragment != null ? mFeedFragment.getProjectedPagePosition() : 0;
	}

	@TestOnlyMethod
	public void disableGooglePlayCheck() {
		// Test helper that turns off the Play services check in onResume.
		mGooglePlayCheckDisabled = true;
	}
}
