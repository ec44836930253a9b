/*
 * Hosts a React Native root view that renders one article, given as an Article object or as an id.
 * Builder (or the deprecated factories) writes the inputs into the argument Bundle under fixed
 * keys, onCreate reads them back into fields, and onCreateView turns them into the initial props
 * for startReactApplication. The ReactInstanceManager comes from a host implementing
 * ReactServiceProvider, looked up in onAttach and, if still missing, again in onCreateView. Back
 * presses and the menu key are forwarded to that manager.
 */
package info.belvinex.peaksdk.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.abs.PeakFragment;
import info.belvinex.peaksdk.logic.SimpleConfiguration;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.reactNative.InnerItemBridge;
import info.belvinex.peaksdk.util.ProjectConfiguration;

public class ArticleFragment
        extends PeakFragment
        {
    /**
     * Only passed to createDefaultProps when the props are built; nothing else here reads it.
     */
    private boolean mOverlay;
    private Article mArticle;
    private String mArticleId;
    private SimpleConfiguration mConfiguration;
    private ProjectConfiguration mProjectConfiguration;
    /**
     * Margin in pixels for all four sides of the root view, applied in onCreateView.
     */
    private float mMargin = 0;
    private ReactServiceProvider mReactServiceProvider;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    /**
     * Null means the built-in default application name is used at start.
     */
    private String mReactAppName;


    /**
     * interface to allow the react native to initialize inside the fragment.
     */
    public interface ReactServiceProvider {
        /**
         * Asked for the manager in onCreate when onAttach found the provider, otherwise in
         * onCreateView.
         */
        ReactInstanceManager getReactInstance();
    }

    /**
     * Stores only the article, so overlay reads as false and no configuration, margin or app name
     * is set.
     */
    @Deprecated
    public static ArticleFragment newInstance(Article article) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable("mArticle", article);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the id and overlay flag, so onCreate finds no article and the default app name
     * applies.
     */
    @Deprecated
    public static ArticleFragment newInstance(String articleId, boolean overlay) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString("mArticleId", articleId);
        args.putBoolean("mOverlay", overlay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context implementing the provider is kept; onCreate then asks it for the instance
        // manager.
        if (context instanceof ReactServiceProvider)
            mReactServiceProvider = (ReactServiceProvider) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are kept across recreation (nothing saves these keys in the instance
        // state), so a restored fragment reads them too. Absent keys fall back to null, false or 0.
        Bundle bundle = getArguments();
        mArticle = (bundle == null) ? null : bundle.getParcelable("mArticle");
        // Reads the manager here only if onAttach found a provider; otherwise onCreateView tries
        // again.
        if (mReactServiceProvider != null)
            mReactInstanceManager = mReactServiceProvider.getReactInstance();
        mOverlay = (bundle == null) ? false : bundle.getBoolean("mOverlay",false);
        mArticleId = (bundle == null) ? null : bundle.getString("mArticleId");
        mConfiguration = (bundle == null) ? null : bundle.getParcelable("mConfiguration");
        mProjectConfiguration = (bundle == null) ? null : bundle.getParcelable("mProjectConfiguration");
        mReactAppName =  bundle == null ? null : bundle.getString("mReactAppName");
        mMargin = (bundle == null) ? 0 : bundle.getFloat("mMargin", 0);
    }

    @Override
    public boolean onBackPressed() {
        boolean returnValue = false;
        // Reports the press as handled whenever the fragment is added, leaving navigation to the
        // React side. A detached fragment returns false so the host can handle it.
        if(isAdded()) {
            mReactInstanceManager.onBackPressed();
            returnValue = true;
        }
        return returnValue;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article, container, false);
        mReactRootView = view.findViewById(R.id.react_root_view);
        // Starts from the bridge's default props and adds only the inputs that are present, so the
        // React app sees absent keys rather than nulls.
        Bundle defaultProps = InnerItemBridge.createDefaultProps(getContext(),mOverlay);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Date fields inside the serialized article and project configuration are written as text
        // in this pattern, with milliseconds and a numeric zone offset.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = gsonBuilder.create();
        if (mArticle != null)
            defaultProps.putString("article",gson.toJson(mArticle));
        if (mArticleId != null)
            defaultProps.putString("articleId",mArticleId);
        // Ad and server values are grouped into nested bundles under adConfig and serverConfig;
        // both are left out when no configuration was given.
        if (mConfiguration != null) {
            Bundle adConfig = new Bundle();
            adConfig.putString("recommendedAdFetchSize",mConfiguration.getInnerItemAdRecommendedAdCacheSize());
            adConfig.putString("recommendedAdUnit",mConfiguration.getInnerItemAdRecommendedAdUnit());
            adConfig.putString("recommendedAdPublisherId",mConfiguration.getInnerItemAdRecommendedPublisherId());
            defaultProps.putBundle("adConfig",adConfig);

            Bundle serverConfig = new Bundle();
            serverConfig.putString("newsflashCategoryId",mConfiguration.getNewsflashCategoryId());
            defaultProps.putBundle("serverConfig",serverConfig);
        }
        if (mProjectConfiguration != null)
            defaultProps.putString("config",gson.toJson(mProjectConfiguration));

        // Covers the case where onAttach saw no provider: the current context is checked first,
        // then the hosting activity.
        if (mReactInstanceManager == null) {
            if(getContext() != null && getContext() instanceof ReactServiceProvider) {
                mReactInstanceManager = ((ReactServiceProvider) getContext()).getReactInstance();
            } else if (getActivity() != null && getActivity() instanceof ReactServiceProvider) {
                    mReactInstanceManager = ((ReactServiceProvider) getActivity()).getReactInstance();
            }
        }

        // Margins are applied only when the root view has FrameLayout parameters; under any other
        // type mMargin has no effect. The float is truncated, so 12.9 becomes 12 pixels.
        if (mReactRootView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mReactRootView.getLayoutParams();
            lp.bottomMargin = (int) mMargin;
            lp.topMargin = (int) mMargin;
            lp.leftMargin = (int) mMargin;
            lp.rightMargin = (int) mMargin;
        }

        // The React app is started only while the fragment is added; a null app name falls back to
        // the default name.
        if (isAdded())
             mReactRootView.startReactApplication(mReactInstanceManager, mReactAppName == null ? "BelviNexEBaumInnerItem" : mReactAppName, defaultProps);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The shared instance manager lets go of this root view and its React application. Its
        // pause and destroy come from the hosting activity, which shares it with other fragments.
        mReactRootView.unmountReactApplication();
        super.onDestroyView();
    }

            @Override
            public void onDestroy() {
                super.onDestroy();
            }

            /**
             * Only the menu key does anything, and only once a manager exists: it opens the React
             * developer options dialog.
             */
            public void onKeyUp(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
                    mReactInstanceManager.showDevOptionsDialog();
                }

            }

    public String getReactAppName() {
        return mReactAppName;
    }

    /**
     * Collects the same inputs that onCreate reads back from the arguments. build needs an article
     * or an id set first.
     */
    public static final class Builder {
        private boolean mOverlay = false;
        private Article mArticle;
        private String mArticleId;
        private SimpleConfiguration mConfiguration;
        private ProjectConfiguration mProjectConfiguration;
        private float mMargin = 0;
        private String mReactAppName;

        public ArticleFragment build() {
            // At least one of article and id is required. Both may be set, and both are then
            // passed on to the React app as props.
            if (mArticle == null && mArticleId == null)
                throw new RuntimeException("Cannot build an article fragment instance without an article or article id");
            ArticleFragment fragment = new ArticleFragment();
            Bundle args = new Bundle();
            if (mArticleId != null)
                args.putString("mArticleId",mArticleId);
            // Overlay and margin are always written, so their defaults of false and 0 reach
            // onCreate even when never set. The other keys are written only when non-null.
            args.putBoolean("mOverlay", mOverlay);
            if (mArticle != null)
                args.putParcelable("mArticle", mArticle);
            if (mConfiguration != null)
                args.putParcelable("mConfiguration", mConfiguration);
            if (mProjectConfiguration != null)
                args.putParcelable("mProjectConfiguration", mProjectConfiguration);
            if (mReactAppName != null)
                args.putString("mReactAppName", mReactAppName);
            args.putFloat("mMargin",mMargin);
            fragment.setArguments(args);
            return fragment;
        }

        public Builder setProjectConfiguration(ProjectConfiguration projectConfiguration) {
            mProjectConfiguration = projectConfiguration;
            return this;
        }

        public Builder setArticleId(String articleId) {
            mArticleId = articleId;
            return this;
        }

        public Builder setArticle(Article article) {
            mArticle = article;
            return this;
        }

        public Builder setOverlay(boolean overlay) {
            mOverlay = overlay;
            return this;
        }

        public Builder setConfiguration(SimpleConfiguration configuration) {
            mConfiguration = configuration;
            return this;
        }

        public Builder setMargin(float margin) {
            mMargin = margin;
            return this;
        }

        public Builder setReactAppName(String appName) {
            mReactAppName = appName;
            return this;
        }

    }
    }
