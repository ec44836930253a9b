/*
 * Drives a paged feed screen whose items come from a subclass-supplied Renderer. Items, menu
 * structure, edition date and loader settings are restored from arguments or saved state, then
 * onCreateView wires the header, countdown, pull-to-refresh container and overlay menu once per
 * instance. The renderer is created only after the feed container is laid out with a nonzero size.
 * Pulling shows either an edition countdown or an arc that triggers doRefresh at full progress;
 * the subclass answers through finishRefresh or onNextPageItems, which rewrite mItems and notify
 * the renderer. Menu clicks switch the current FeedMenu and call changeFeed, and a main-looper
 * handler ticks the countdown every second between onStart and onStop.
 */
package info.belvinex.peaksdk.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.belvinex.peaksdk.activities.AbstractActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.core.FeedTitleSpanner;
import info.belvinex.peaksdk.fragments.abs.PeakFragment;
import info.belvinex.peaksdk.fragments.menu.MenuOpener;
import info.belvinex.peaksdk.fragments.menu.OverlayMenuOpenerAnimator;
import info.belvinex.peaksdk.logic.ConfigSupplier;
import info.belvinex.peaksdk.logic.ImageBoss;
import info.belvinex.peaksdk.logic.PeakImageView;
import info.belvinex.peaksdk.logic.SessionManager;
import info.belvinex.peaksdk.logic.SimpleConfiguration;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.reactNative.OnActivityFocusChangeListener;
import info.belvinex.peaksdk.util.FeedMenu;
import info.belvinex.peaksdk.util.FeedMenuStructure;
import info.belvinex.peaksdk.util.PAAnimUtils;
import info.belvinex.peaksdk.util.ProjectConfiguration;
import info.belvinex.peaksdk.util.TestOnlyMethod;
import info.belvinex.peaksdk.view.ArcProgressView;
import info.belvinex.peaksdk.view.PullToRefreshLayout;
import info.belvinex.peaksdk.view.abs.SwitchableText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.pmw.tinylog.Logger;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public abstract class FeedFragment<T extends Parcelable> extends PeakFragment implements MenuOpener.OnMenuClickedListener, MenuOpener.OnMenuOpeningProgressListener, PullToRefreshLayout.OnPullToRefreshProgressListener, WelcomeFragment.OnWelcomeFragmentDismissedListener, OnActivityFocusChangeListener {

    /**
     * Created lazily by the container's layout listener in onViewCreated, and set back to null in
     * onDestroy; clearItems and doRefresh dereference it directly, so they expect it to exist.
     */
    protected Renderer<T> mRenderer;

    protected MenuOpener mMenuOpener;
    /**
     * Set to the first entry of the structure in onCreateView and replaced by onMenuClicked; stays
     * null when there is no structure, in which case isDefaultFeed and isMainFeed both return
     * true.
     */
    protected FeedMenu mCurrentFeedMenu;
    /**
     * Entry order matters: index 0 is the default feed, and menu positions index this same list.
     */
    private FeedMenuStructure mFeedMenuStructure;

    /**
     * Target time for the countdown; getRemainingCountdown reads it without a null check, so the
     * countdown paths need it set through arguments or saved state.
     */
    private Date mEditionDate;
    private TextView mHeaderFeedName;
    private View mHeaderFeedNameUnderline;
    private LinearLayout mHeaderLabelView;

    protected Handler mHandler;

    private PeakImageView mImageGlobeProgress;
    private View mHeaderEditionBell;

    private ArcProgressView mArcProgressView;
    private ProgressBar mProgressBar;
    private PullToRefreshLayout mFeedContainer;
    private View mMenu;
    private TextView mTextViewCountdown;
    private ViewGroup mCountdownContainer;
    /**
     * Chooses which view acts as the loader; it is written to saved state only when non-null.
     */
    private ProjectConfiguration.Loader mProjectLoader;
    protected View mHeader;
    private boolean mHeaderScrollDisabled = false;


    /**
     * Captures the first vertical delta of each scroll gesture. onRendererState(true) resets
     * mInitialDy to the Float.MIN_VALUE marker, and the next qualifying onRendererScroll stores
     * dy. Before any scroll state arrives the field is 0, so nothing is captured until a scroll
     * has started.
     */
    private Renderer.RendererOnScrollListener mOnScroll = new Renderer.RendererOnScrollListener() {

        private float mInitialDy;
        private boolean mScrolling;

        @Override
        public void onRendererScroll(Renderer<?> renderer, float dx, float dy) {

            //only process scrolling once the user is past the first page
            if (mHeader != null && !mHeaderScrollDisabled && mRenderer.getProjectedPagePosition() >= 2) {

                if (mInitialDy == Float.MIN_VALUE) {
                    mInitialDy = dy;
                }

            }

        }

        @Override
        public void onRendererState(boolean scrolling) {
            mScrolling = scrolling;
            if (scrolling) {
                // Marks "no delta captured yet" for the scroll that is starting.
                mInitialDy = Float.MIN_VALUE;
            } else if (mHeader != null) {
            }
        }

    };
    /**
     * Owned here; the renderer is only told about changes through onItemsChanged, itemAdded and
     * swapToItems. onSaveInstanceState casts it to ArrayList, so it must stay an ArrayList.
     */
    private List<T> mItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle source = null;

        // Arguments are used on first creation and the saved bundle on re-creation; both use the
        // keys written by onSaveInstanceState.
        if (savedInstanceState == null) {
            source = getArguments();
        } else {
            source = savedInstanceState;
        }

        if (source != null) {
            mItems = source.getParcelableArrayList("mItems");
            mFeedMenuStructure = source.getParcelable("mFeedMenuStructure");
            mEditionDate = (Date) source.getSerializable("mEditionDate");
            mProjectLoader = (ProjectConfiguration.Loader) source.getSerializable("mProjectLoader");

            // The key is checked so that a configuration given earlier through
            // setSimpleConfiguration is not overwritten with null when the bundle lacks one.
            if (source.containsKey("mSimpleConfiguration")) {
                mSimpleConfiguration = source.getParcelable("mSimpleConfiguration");
            }
        }

        // Bound to the main looper, so the countdown ticks and delayed posts can touch views.
        mHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("mItems", (ArrayList<? extends Parcelable>) mItems);
        outState.putParcelable("mFeedMenuStructure", mFeedMenuStructure);
        outState.putSerializable("mEditionDate", mEditionDate);
        outState.putParcelable("mSimpleConfiguration", mSimpleConfiguration);

        // When absent, onCreate reads the key back as null and the image loader is used.
        if (mProjectLoader != null) {
            outState.putSerializable("mProjectLoader", mProjectLoader);
        }

        super.onSaveInstanceState(outState);
    }

    protected String mEdition;
    protected SimpleConfiguration mSimpleConfiguration;
    private View mView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is cached, so inflation, listener wiring and the welcome fragment happen once
        // per instance; later calls return the same view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.feed, container, false);

            mHeader = mView.findViewById(R.id.header);

            mArcProgressView = mView.findViewById(R.id.countdown_arc_progress);
            mImageGlobeProgress = mView.findViewById(R.id.countdown_imagedecor);
            // The image view starts hidden and becomes visible only through mLoaderView during a
            // pull.
            mImageGlobeProgress.setVisibility(View.GONE);
            ImageBoss.setImage("asset:/gg.webp", mImageGlobeProgress);

            mProgressBar = mView.findViewById(R.id.countdown_imagedecor_progress_alt);
            mProgressBar.setVisibility(View.GONE);

            // IMAGE and a missing loader setting both use the image view; NATIVE uses the progress
            // bar, tinted with the configured colour.
            if (mProjectLoader != null) {
                if (mProjectLoader.type == ProjectConfiguration.LoaderType.IMAGE) {
                    //use the image loader
                    mLoaderView = mImageGlobeProgress;
                } else if (mProjectLoader.type == ProjectConfiguration.LoaderType.NATIVE) {
                    //use the native progress bar
                    mLoaderView = mProgressBar;

                    int color = Color.WHITE;
                    // Any parse failure, such as a null or malformed string, leaves the tint
                    // white.
                    try {
                        color = Color.parseColor(mProjectLoader.invertColor);
                    } catch (Exception e) {
                    }

                    Drawable drawable = mProgressBar.getIndeterminateDrawable();
                    // SRC_IN keeps the drawable's shape and replaces its colour with the tint.
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else {
                mLoaderView = mImageGlobeProgress;
            }

            mCountdownContainer = mView.findViewById(R.id.countdown);
            final View countdownFrame = mView.findViewById(R.id.countdown_frame);

            mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    //dont infinite loop on later layouts!
                    if (v.getHeight() > 0) {
                        // Removing the listener first means the resize below cannot trigger this
                        // code again.
                        v.removeOnLayoutChangeListener(this);
                        // Division happens before multiplication: a height of 1003 gives 200 * 2 =
                        // 400, not 401.
                        countdownFrame.getLayoutParams().height = (v.getHeight() / 5) * 2; //we want the height to be 2/5 of the view's
                        countdownFrame.requestLayout();
                    }

                }

            });

            mTextViewCountdown = mView.findViewById(R.id.text_clock);

            final TextView countDownMessage = mView.findViewById(R.id.text_clock_message);
            if (countDownMessage != null) {
                countDownMessage.setText(getString(R.string.clock_message, getString(R.string.client_name)));
            }

            mHeaderFeedName = mHeader.findViewById(R.id.text_feed_type);
            mHeaderFeedNameUnderline = mHeader.findViewById(R.id.text_feed_type_underline);

            // Only the underline gets the tint colour; the feed name text keeps its own style.
            if (SimpleConfiguration.isAutoTintingEnabled()) {
                int tintColor = SimpleConfiguration.getTintColor();
                mHeaderFeedNameUnderline.setBackgroundColor(tintColor);
            }

            mHeaderEditionNumber = mHeader.findViewById(R.id.text_edition_identifier);
            mHeaderEditionBell = mHeader.findViewById(R.id.breaking_counter_bell);
            mHeaderLabelView = mHeader.findViewById(R.id.header_label_view);
            mBreakingNewsContainer = mHeader.findViewById(R.id.container_breaking_news_header);

            // The edition number view is optional in the layout; each use in this class checks it
            // for null.
            if (mHeaderEditionNumber != null) {
                mHeaderEditionNumber.setTypefaceAndTextAppearance(TypefaceUtils.load(getActivity().getAssets(),
                        getResources().getString(R.string.header_edition_number_font)), R.style.header_edition);
            }

            mFeedContainer = mView.findViewById(R.id.feed_container);
            mFeedContainer.setOnPullToRefreshProgressListener(this);

            mMenu = mView.findViewById(R.id.menu);
            mMenu.setVisibility(View.GONE);

            OverlayMenuOpenerAnimator overlayMenuOpenerAnimator = new OverlayMenuOpenerAnimator();

            List<String> menuLabels = new ArrayList<>();

            // Labels keep the structure's order, so a clicked position maps straight back to
            // feedMenu.get(position) in onMenuClicked.
            if (mFeedMenuStructure != null) {

                for (FeedMenu feedMenu : mFeedMenuStructure.feedMenu) {
                    menuLabels.add(feedMenu.label);
                }

                // Expects at least one entry; an empty feedMenu list throws here.
                mCurrentFeedMenu = mFeedMenuStructure.feedMenu.get(0);
            }

            // The menu is disabled only when the configured value is exactly "1";
            // mSimpleConfiguration must already be set by arguments, saved state or
            // setSimpleConfiguration.
            boolean menuDisabled = mSimpleConfiguration.getMenuDisabled().equals("1");

            // Both the menu icon and the header label act as triggers, and the container is passed
            // so the opener can work on it.
            mMenuOpener = new MenuOpener(
                    mFeedContainer,
                    new View[]{mHeader.findViewById(R.id.image_menu),
                            mHeader.findViewById(R.id.header_label_view)},
                    mMenu,
                    overlayMenuOpenerAnimator,
                    menuLabels,
                    menuDisabled);


            mMenuOpener.setOnMenuClickedListener(this);
            mMenuOpener.setOnMenuOpeningProgressListener(this);


            // executePendingTransactions attaches the welcome child at once instead of on a later
            // frame.
            if (isWelcoming()) {

                AnalyticsBoss.getInstance().trackScreenView("Welcome");
                getChildFragmentManager().beginTransaction().add(R.id.feed_fragment_child_container, new WelcomeFragment()).commitAllowingStateLoss();
                getChildFragmentManager().executePendingTransactions();
            }

            // The header shows the first feed's label; an empty list leaves the text unchanged.
            if (mFeedMenuStructure != null && mFeedMenuStructure.feedMenu != null) {
                FeedMenu menu = mFeedMenuStructure.feedMenu.size() > 0 ? mFeedMenuStructure.feedMenu.get(0) : null;

                if (menu != null) {
                    mHeaderFeedName.setText(menu.label);
                }
            }

        }

        // Registered with every view, the cached one too, since onDestroyView unregisters it.
        SessionManager.getInstance().addOnSessionStateChangeListener(mMenuOpener);//register to listen

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts the one-second tick; mCountdownRunnable reposts itself while the fragment is
        // added.
        mHandler.postDelayed(mCountdownRunnable, 1 * 1000);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the tick loop so no countdown updates run while stopped.
        mHandler.removeCallbacks(mCountdownRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onCreateView, which runs again when the cached view is
        // reused.
        SessionManager.getInstance().removeOnSessionStateChangeListener(mMenuOpener); //unregister to listen
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.info("fragment instance destroyed {}", this);

        mCountdownRunnable = null;
        // Drops everything still pending on mHandler, e.g. the underline measure of onViewCreated.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        // Listeners are detached before the references are dropped, so the menu, container and
        // renderer stop calling back into this fragment. The renderer exists only once
        // onViewCreated's layout listener saw a sized container.
        mMenuOpener.setOnMenuClickedListener(null);
        mMenuOpener.setOnMenuOpeningProgressListener(null);
        mMenuOpener = null;

        mFeedContainer.setOnPullToRefreshProgressListener(null);
        mFeedContainer = null;

        if (mRenderer != null) {
            mRenderer.setRendererOnItemAppearedListener(null);
            mRenderer.setRendererOnItemClickedListener(null);
            mRenderer.setRendererOnScrollListener(null);
            mRenderer.setRendererPagingListener(null);
        }
        mOnScroll = null;
        mRenderer = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Both posts below depend on mView's header and container being found in onCreateView.
        super.onViewCreated(view, savedInstanceState);

        // The 50 ms delay lets the label view be measured first. Reading getWidth earlier can
        // return 0 and collapse the underline. Posted on mHandler, so onDestroy drops it.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams params = mHeaderFeedNameUnderline.getLayoutParams();
                params.width = mHeaderLabelView.getWidth();

                mHeaderFeedNameUnderline.setLayoutParams(params);
                mMenuOpener.setUnderlineWidth(mHeaderLabelView.getWidth());
            }

        }, 50);

        // Waits for the container's first layout with a real size, because createRenderer needs
        // its pixel dimensions.
        mFeedContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if (v.getWidth() > 0 && v.getHeight() > 0) {

                    // On a later onViewCreated for the cached view the renderer already exists, so
                    // only the listener removal runs.
                    if (mRenderer == null) {

                        mRenderer = createRenderer(v.getWidth(), v.getHeight());
                        // Index 0 places the renderer below the container's other children in
                        // drawing order.
                        final View rendererView = mRenderer.getView();
                        ((ViewGroup) v).addView(rendererView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                        // The renderer receives the header's measured height, which is known at
                        // this point because layout has happened.
                        mRenderer.configureView(mHeader.getHeight());
                        mRenderer.setRendererOnScrollListener(mOnScroll);

                        //attempt to configure the renderer with the titlespanner class defined in the resources
                        configureRenderer(mRenderer);

                        rendererView.post(new Runnable() {

                            @Override
                            public void run() {
                                //force a redraw once the renderer view is attached
                                rendererView.invalidate();
                                rendererView.requestLayout();
                            }

                        });

                    }

                    // Removed only after a sized layout; zero-size layouts keep the listener
                    // waiting.
                    v.removeOnLayoutChangeListener(this);

                }
            }

        });

    }


    /**
     * Attempts to configure the renderer with the defined FeedTitleSpanner.
     *
     * @param renderer the renderer to configure
     */
    protected void configureRenderer(Renderer<T> renderer) {

        //Check if the client defined a class name at "cfg_clz_feed_title_spanner"
        try {
            // The class name comes from a string resource; a missing class, a failed cast check or
            // a failed newInstance leaves the renderer without a spanner.
            Class<?> clz = Class.forName(getString(R.string.cfg_clz_feed_title_spanner));

            // Classes that are not FeedTitleSpanner types are ignored, and newInstance needs an
            // accessible no-argument constructor.
            if (clz != null && FeedTitleSpanner.class.isAssignableFrom(clz)) {

                FeedTitleSpanner titleSpanner = (FeedTitleSpanner) clz.newInstance();
                renderer.setFeedTitleSpanner(titleSpanner);
            }

        } catch (Exception e) {

            //The developer did not make use of it, leave this blank
        }

    }

    /**
     * Empty by default; subclasses may override it to react to the activity resuming.
     */
    public void activityResumed(AbstractActivity activity) {
    }

    /**
     * Called once per fragment instance, with the feed container's width and height in pixels.
     */
    protected abstract Renderer<T> createRenderer(int width, int height);

    protected void enableHeaderScroll(boolean enabled) {
        // Stored inverted because mOnScroll checks the disabled flag.
        mHeaderScrollDisabled = !enabled;
    }

    public List<T> getItems() {
        return mItems;
    }


    public void clearItems(T loader) {


        // The renderer is notified of the empty list before the optional loader is placed at index
        // 0 and reported through itemAdded.
        mItems.clear();
        mRenderer.onItemsChanged();

        if (loader != null) {
            mItems.add(loader);
            mRenderer.itemAdded(0);
        }

    }

    /**
     * Fired when the next page contents are added. They are added into the renderer
     *
     * @param taggedLoader
     * @param items
     */
    public void onNextPageItems(Object taggedLoader, List<T> items) {

        // Pages arriving before the renderer exists or after onDestroy are dropped.
        if (mRenderer != null) {

            //check if the renderer is still alive

            //removes all the instances of the loaderwrapper from the list
            internalRemoveItemFromList(taggedLoader);

            if (items.size() > 0) {//adds the first item twice more if it is not the main feed

                // Header scrolling is allowed only on the default feed.
                enableHeaderScroll(isDefaultFeed(mCurrentFeedMenu));
                internalAddItemToList(items.get(0));

                // Example: items [a, b, c] on a non-default feed with no loader shown make the
                // list gain a, a, a, b, c; on the default feed it gains a, b, c.
                if (!isDefaultFeed(mCurrentFeedMenu) && taggedLoader == null) {
                    //this is not the main feed (feed browse) and there is no loader showing, explaining this is
                    //the first page on the non-main feed. This makes paging sync'ed
                    internalAddItemToList(items.get(0));
                    internalAddItemToList(items.get(0));
                }

                for (int i = 1; i < items.size(); i++) {
                    internalAddItemToList(items.get(i));
                }

            }

            // One notification covers all the appends, and the loader view is hidden even when the
            // page was empty.
            mRenderer.onItemsChanged();
            mLoaderView.setVisibility(View.GONE);

        }
    }

    /**
     * Add this item to the internal list, deferring it from ui
     *
     * @param item item to add
     */

    protected int internalAddItemToList(T item) {
        mItems.add(item);
        // Returns the new item's index; with four items already present the result is 4.
        return (mItems.size() - 1);
    }

    /**
     * Removes the specified object from the items list
     *
     * @param item item to be removed
     * @return list of indexes that were removed
     */
    protected List<Integer> internalRemoveItemFromList(Object item) {


        List<Integer> found = new ArrayList<>();
        Object current = null;

        // Matches by reference, not equals, so only the exact object passed is found.
        for (int i = 0, len = mItems.size(); i < len; i++) {
            current = mItems.get(i);

            if (current == item) {
                found.add(i);
            }
        }

        List<Object> objectsToRemove = new ArrayList<>();

        // Objects are collected first so removals cannot shift indices during the scan; the
        // returned indices refer to positions before removal.
        for (int i = 0; i < found.size(); i++) {
            objectsToRemove.add(mItems.get(found.get(i)));
        }

        for (int i = 0; i < objectsToRemove.size(); i++) {
            mItems.remove(objectsToRemove.get(i));
        }

        return found;
    }


    @Override
    public boolean onBackPressed() {

        // Returns true when the press was handled here and false to let the caller handle it.
        boolean result = true;

        if (mMenuOpener.isMenuOpen()) {
            mMenuOpener.closeMenu();

            if (mCurrentFeedMenu != null) {
                AnalyticsBoss.getInstance().trackScreenView(mCurrentFeedMenu.label);
            }
        } else {

            // With the menu closed, back on a non-default feed goes to the opener with position
            // -1; on the default feed it is not consumed.
            if (!isDefaultFeed(mCurrentFeedMenu)) {
                mMenuOpener.onMenuClicked(-1, 0);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public boolean onMenuClicked(int position, int top) {

        boolean result = false;

        // Position -1 means no feed switch: the current screen is tracked again and the edition
        // number, cleared by onMenuOpened, is restored only on the default feed.
        if (position == -1) {

            if (mCurrentFeedMenu != null) {

                AnalyticsBoss.getInstance().trackScreenView(mCurrentFeedMenu.label);

                if (mHeaderEditionNumber != null && mEdition != null && !mEdition.isEmpty()) {
                    mHeaderEditionNumber.setVisibility(isDefaultFeed(mCurrentFeedMenu) ? View.VISIBLE : View.INVISIBLE);
                    mHeaderEditionNumber.setText(mEdition);
                }
            }

        } else {

            // The position indexes feedMenu in the same order as the labels given to MenuOpener.
            FeedMenu targetFeedMenu = mFeedMenuStructure.feedMenu.get(position);

            // Compared by reference; picking the current feed does nothing and returns false.
            if (targetFeedMenu != mCurrentFeedMenu) {

                mCurrentFeedMenu = targetFeedMenu;
                changeFeed(targetFeedMenu);

                mHeaderFeedName.setText(targetFeedMenu.label);

                // The underline grows over 150 ms when the label slides in, and over 20 ms when
                // the label stays hidden.
                int underlineDuration = 150;

                //this will let the label slide up to the underline
                if (getContext().getResources().getBoolean(R.bool.hide_header_menu_label)) {
                    // The label starts at the clicked row's offset and slides to its resting place
                    // over 300 ms.
                    mHeaderFeedName.setTranslationY(top);
                    mHeaderFeedName.animate().setDuration(300).translationY(0.0f);

                } else {
                    underlineDuration = 20;
                }

                final int finalUnderlineDuration = underlineDuration;

                Handler handler = new Handler();
                // The 50 ms delay lets the new label text be laid out before its width is read.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        mMenuOpener.setUnderlineWidth(mHeaderLabelView.getWidth());

                        // Animates from the underline's current width to the label's, for example
                        // 120 to 180 px over 150 ms.
                        ValueAnimator anim = ValueAnimator.ofInt(mHeaderFeedNameUnderline.getLayoutParams().width, mHeaderLabelView.getWidth());
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                                int val = (Integer) valueAnimator.getAnimatedValue();
                                ViewGroup.LayoutParams layoutParams = mHeaderFeedNameUnderline.getLayoutParams();

                                layoutParams.width = val;
                                mHeaderFeedNameUnderline.setLayoutParams(layoutParams);
                            }

                        });
                        anim.setDuration(finalUnderlineDuration);
                        anim.start();
                    }

                }, 50);

                // True only when the feed actually changed.
                result = true;
            }

        }

        return result;
    }

    /**
     * Changes the current feed
     *
     * @param feedMenu the feed menu to switch to
     */
    protected abstract void changeFeed(FeedMenu feedMenu);

    @Override
    public void onMenuOpened() {
        //menu opened, disable swiper
        mFeedContainer.disable();

        // The edition number is blanked on the default feed while the menu is open;
        // onMenuClicked(-1, ...) fills it again.
        if (isDefaultFeed(mCurrentFeedMenu) && mHeaderEditionNumber != null) {
            mHeaderEditionNumber.setText("");
        }

        PAAnimUtils.fadeIn(getContext(), mHeaderEditionBell);
    }

    @Override
    public void onMenuClosed() {
        //menu closed, enable swiper
        mFeedContainer.enable();

        if (isDefaultFeed(mCurrentFeedMenu)) {
            // The bell fades out only on the default feed, so on other feeds it stays visible
            // after closing.
            PAAnimUtils.fadeOut(getContext(), mHeaderEditionBell);
        }

    }

    /**
     * Checks if the specified feed menu is the default feed menu
     *
     * @param currentFeedMenu feed menu to check
     * @return
     */
    protected boolean isDefaultFeed(FeedMenu currentFeedMenu) {
        // indexOf uses equals; a menu absent from the list gives -1 and counts as non-default.
        return mFeedMenuStructure == null || (mFeedMenuStructure.feedMenu.indexOf(currentFeedMenu) == 0);
    }

    @Override
    public void onMenuOpeningProgress(boolean opening, float progress) {

        //fade the header if the menu is to be hidden
        if (getContext().getResources().getBoolean(R.bool.hide_header_menu_label)) {
            // Example: progress 0.25 gives alpha 0.75, and a fully opened menu hides the label.
            mHeaderFeedName.setAlpha(1 - progress);
        }

    }


    /**
     * Returns the seconds remaining until the edition date
     *
     * @return remaining seconds
     */
    private long getRemainingCountdown() {
        // Integer division truncates toward zero: 1500 ms left gives 1, and 500 ms past also gives
        // 0.
        return ((mEditionDate.getTime() - System.currentTimeMillis()) / 1000);
    }//getRemainingCountdown

    /**
     * Returns true if the countdown is available
     *
     * @return true if the countdown is available
     */
    private boolean isCountDownAvailable() {
        return isMainFeed();
    }

    private Runnable mCountdownRunnable = new Runnable() {

        @Override
        public void run() {

            // The tick reposts only while added, so a tick that finds the fragment detached ends
            // the loop until the next onStart.
            if (isAdded()) {

                if (mTextViewCountdown != null && isCountDownAvailable()) {

                    long diff = getRemainingCountdown();

                    if (diff > 0) {

                        // Example: 3725 s gives 01:02:05. Hours are not capped, so 90000 s shows
                        // 25 hours.
                        int hours = (int) (diff / 3600);
                        int minutes = (int) ((diff / 60) % 60);
                        int seconds = (int) diff % 60;

                        String countdownString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                        mTextViewCountdown.setText(countdownString);

                    } else {
                        // At zero or below the container is hidden; only onPullToRefreshProgress
                        // makes it visible again.
                        mCountdownContainer.setVisibility(View.INVISIBLE);
                    }

                }

                mHandler.postDelayed(mCountdownRunnable, 1 * 1000);
            }

        }
    };

    /**
     * Returns true if this is the main feed
     *
     * @return
     */
    public boolean isMainFeed() {
        // Uses equals against the first entry and needs a non-empty feedMenu list.
        return (mFeedMenuStructure == null || mFeedMenuStructure.feedMenu.get(0).equals(mCurrentFeedMenu));
    }

    /**
     * Request a data refresh
     *
     * @param feedMenu
     */
    protected abstract void requestDataRefresh(FeedMenu feedMenu);

    /**
     * View holding the loader (either an image or the progressbar)
     */
    private View mLoaderView;
    /**
     * Taken from the header in onCreateView and exposed for subclasses.
     */
    protected ViewGroup mBreakingNewsContainer;
    /**
     * May be null when the header layout lacks it.
     */
    protected SwitchableText mHeaderEditionNumber;

    @Override
    public void onPullToRefreshProgress(PullToRefreshLayout layout, float progress) {

        // The countdown branch runs on the main feed while the remaining seconds are at least 0;
        // otherwise the pull drives the refresh arc.
        if (isCountDownAvailable() && (!isCountDownAvailable() || getRemainingCountdown() >= 0)) {

            mCountdownContainer.setVisibility(View.VISIBLE);

            mArcProgressView.setVisibility(View.GONE);
            mLoaderView.setVisibility(View.GONE);

            // The container reaches full scale at a progress of 0.8; for example, 0.4 scales it to
            // 0.5.
            float scaleProgress = 1.25f * progress;

            scaleProgress = Math.min(Math.max(scaleProgress, 0), 1);

            mCountdownContainer.setScaleX(scaleProgress);
            mCountdownContainer.setScaleY(scaleProgress);

        } else {

            // The curve stays low early and rises steeply: 0.5 gives 0.65^5 ≈ 0.116, and any
            // progress of 0.85 or more clamps to 1.
            float fp = progress + 0.15f;
            fp = (float) Math.pow(fp, 5);
            fp = Math.min(Math.max(fp, 0), 1);

            mArcProgressView.setVisibility(View.VISIBLE);
            mArcProgressView.setAlpha(1.0f);

            mLoaderView.setVisibility(View.VISIBLE);
            // The loader is made visible but transparent; doRefresh fades it in.
            mLoaderView.setAlpha(0.0f);

            mArcProgressView.setProgress(fp);
            mCountdownContainer.setVisibility(View.GONE);

            // Only a fully charged arc starts a refresh.
            if (fp == 1) {
                doRefresh();
            }
        }

    }

    /**
     * Refresh the view content by propagating a refresh call to the renderer
     */
    private void doRefresh() {

        // The arc fades out as the loader fades in, showing that the request is running.
        mArcProgressView.animate().alpha(0);
        mLoaderView.animate().alpha(1);

        mFeedContainer.stopPull();
        // The renderer stays disabled until finishRefresh enables it again.
        mRenderer.disable();

        // The subclass fetches data and is expected to end by calling finishRefresh.
        requestDataRefresh(mCurrentFeedMenu);
    }

    /**
     * Finishes the refresh going on and enables the renderer again.
     *
     * @param wrappers the new items to show, or null to keep the current ones
     */
    public void finishRefresh(List<T> wrappers) {

        //if the container is null or renderer disposed/destroyed
        if (mFeedContainer == null || mRenderer == null) {
            return;
        }

        mFeedContainer.stopRefresh();
        mRenderer.enable();

        if (wrappers != null) {
            // mItems is refilled with the same list passed to swapToItems, so indexes from the
            // accessors match what the renderer shows.
            mItems.clear();
            mItems.addAll(wrappers);
            mRenderer.swapToItems(wrappers);
        }

    }


    private boolean isWelcoming() {

        boolean result = true;

        // With the tutorial disabled, no welcome is shown; in debuggable builds it shows every
        // time; otherwise it shows until the "welcome" flag is stored.
        if (getResources().getBoolean(R.bool.tutorial_enabled)) {

            if (!ConfigSupplier.isDebuggable()) {
                SharedPreferences prefs = getContext().getSharedPreferences("feed", Context.MODE_PRIVATE);
                result = !prefs.getBoolean("welcome", false);
            }

        } else {
            result = false;
        }

        return result;
    }

    private void welcomeShown() {

        SharedPreferences prefs = getContext().getSharedPreferences("feed", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the fade starts.
        prefs.edit().putBoolean("welcome", true).commit();

        AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.TUTORIAL_DISMISSED);
    }

    @Override
    public void onWelcomeFragmentDismissed(final WelcomeFragment fragment) {

        welcomeShown();

        // The child is removed only when the fade ends, so it stays visible while fading out.
        fragment.getView().animate().alpha(0).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                getChildFragmentManager().executePendingTransactions();
            }

        });
    }

    @Override
    public void onActivityFocusChange(boolean focusedAndActive) {

        // Focus changes that arrive before the renderer exists are dropped.
        if (mRenderer != null) {
            mRenderer.onActivityFocusChange(focusedAndActive);
        }

    }

    public int indexOfItem(T item) {
        // Uses equals and returns -1 when the item is absent.
        return mItems.indexOf(item);
    }

    public T itemAtPosition(int position) {
        return mItems.get(position);
    }

    public int itemCount() {
        return mItems.size();
    }

    public FeedMenu getCurrentFeedMenu() {
        return mCurrentFeedMenu;
    }

    @TestOnlyMethod
    public int getProjectedPagePosition() {

        // Returns 0 while no renderer exists.
        if (mRenderer != null) {
            return mRenderer.getProjectedPagePosition();
        }

        return 0;
    }

    public SimpleConfiguration getSimpleConfiguration() {
        return mSimpleConfiguration;
    }

    /**
     * To take effect on menu setup, call this before onCreateView, unless arguments or saved state
     * carry a configuration.
     */
    public void setSimpleConfiguration(SimpleConfiguration simpleConfiguration) {
        mSimpleConfiguration = simpleConfiguration;
    }
}
