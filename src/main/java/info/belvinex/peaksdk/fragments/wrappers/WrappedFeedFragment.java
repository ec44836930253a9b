/*
 * Feed screen that shows ItemWrapper items through a WrappedListRenderer and passes user actions
 * to the host activity when that activity implements ActionController. The renderer gets three
 * listeners: clicks pass on only articles, item appearance tracks the edition label for the
 * header, and paging slides the header in or out, but only on the default feed. A breaking-news
 * counter is filled by a category request and compared with a last-read time kept under
 * "breakingLast" in the "feed" SharedPreferences. onDestroy detaches every listener before the
 * base teardown and drops the controller after it.
 */
package info.belvinex.peaksdk.fragments.wrappers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.belvinex.peaksdk.activities.AbstractActivity;
import info.belvinex.peaksdk.activities.ActionController;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.FeedFragment;
import info.belvinex.peaksdk.fragments.Renderer;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.requests.AbsBelvinexRequest;
import info.belvinex.peaksdk.requests.GetArticlesByCategoryRequest;
import info.belvinex.peaksdk.requests.OnResultListener;
import info.belvinex.peaksdk.requests.BelvinexError;
import info.belvinex.peaksdk.util.ArticleHelper;
import info.belvinex.peaksdk.util.ArticleRequestFactory;
import info.belvinex.peaksdk.util.FeedMenu;
import info.belvinex.peaksdk.util.FeedMenuStructure;
import info.belvinex.peaksdk.util.ProjectConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.pmw.tinylog.Logger;

public class WrappedFeedFragment extends FeedFragment<ItemWrapper<?>> {


    /**
     * 1000 × 60 × 3 = 180000 ms, i.e. three minutes away before onReturnFromBackground reloads the
     * feed.
     */
    private static final long TIME_AWAY_TO_REFRESH_MS = 1000 * 60 * 3;

    /**
     * Projected page position where the currently shown edition label started; the header hides
     * once the renderer is more than the configured number of pages past it.
     */
    private int mCurrentEditionFirstProjectedPagePosition;
    private int mNewEditionPage;
    private ActionController mActionController;
    /**
     * Created time of the first breaking-news result, set by updateCounter and saved as the
     * last-read mark when the counter is clicked.
     */
    private long mLastBreakingNewsTimestamp;


    private WrappedListRenderer mWrappedListRenderer;
    private Renderer.RendererOnItemClickedListener<ItemWrapper<?>> mOnItemClicked = new Renderer.RendererOnItemClickedListener<ItemWrapper<?>>() {
        @Override
        public void onRendererItemClicked(View view, ItemWrapper<?> item) {


            // Only items typed Article are forwarded. Ads and loading screens are ignored.
            if (mActionController != null && item.getItemType() == ItemWrapper.ItemType.Article) {
                mActionController.onItemClicked(view, item);
            }
        }
    };
    private Renderer.RendererOnItemAppearedListener<ItemWrapper<?>> mOnItemAppeared = new Renderer.RendererOnItemAppearedListener<ItemWrapper<?>>() {
        @Override
        public void onItemAppeared(int position, ItemWrapper<?> item) {

            if (mActionController != null) {
                mActionController.onItemAppeared(item);
            }
            // Only articles on the default feed update the edition; the header text changes at
            // once only at projected page 0, and otherwise the paging listener applies mEdition
            // later.
            if (item.getItemType() == ItemWrapper.ItemType.Article && isDefaultFeed(mCurrentFeedMenu) && mHeaderEditionNumber != null) {
                Article a = ((WrappedArticle) item).getWrapped();

                // mEdition always holds the label of the latest article to appear, so it can run
                // ahead of what the header shows.
                mEdition = ArticleHelper.getAttributeValue(a, "Article_EditionLabel");
                if (mRenderer.getProjectedPagePosition() == 0) {
                    mHeaderEditionNumber.setText(mEdition);
                }


            }
        }

        @Override
        public void onItemDisappeared(int position, ItemWrapper<?> item) {

        }
    };
    private Renderer.RendererPagingListener mRendererPagingListener = new Renderer.RendererPagingListener() {


        @Override
        public void onScrollingToPage(int currentPage, int destinationPage) {
            if (mHeaderEditionNumber != null)
                mHeaderEditionNumber.setVisibility(isDefaultFeed(mCurrentFeedMenu) ? View.VISIBLE : View.INVISIBLE);


            if (isDefaultFeed(mCurrentFeedMenu)) {
                if (mHeaderEditionNumber != null && mHeaderEditionNumber.getText() == null) {
                    mHeaderEditionNumber.setText(mEdition);
                    mCurrentEditionFirstProjectedPagePosition = mRenderer.getProjectedPagePosition();
                }

                // Paging backwards always brings the header back and pulls the edition start down
                // to the current position if it was ahead.
                if (currentPage > destinationPage) {


                    mHeader.animate().translationY(0).setDuration(300);

                    if(mCurrentEditionFirstProjectedPagePosition>mRenderer.getProjectedPagePosition()){
                        mCurrentEditionFirstProjectedPagePosition=mRenderer.getProjectedPagePosition();
                    }
                    if (mHeaderEditionNumber != null && mEdition != null && !mHeaderEditionNumber.getText().equals(mEdition)) {
                        // The new label is set 250 ms after the header begins its 300 ms slide
                        // back into view.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHeaderEditionNumber.setText(mEdition);
                            }
                        }, 250);

                    }
                } else if (mRenderer.getProjectedPagePosition() > 1) {
                    // hide header after a configured number of pages of the same edition
                    if (mHeaderEditionNumber != null && mEdition != null && !mHeaderEditionNumber.getText().equals(mEdition)) {
                        // Paging forward past page 1 onto a new label resets the edition start to
                        // the current page and shows the header again.
                        mCurrentEditionFirstProjectedPagePosition = mRenderer.getProjectedPagePosition();

                        mHeader.animate().translationY(0).setDuration(300);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mHeaderEditionNumber.setText(mEdition);
                            }
                        }, 250);
                    } else if (mCurrentEditionFirstProjectedPagePosition < mRenderer.getProjectedPagePosition() - getActivity().getResources().getInteger(R.integer.hide_header_pages_from_edition_change)) {
                        // Example: with the edition starting at page 2 and the configured value 3,
                        // the check is 2 < position − 3, so at position 6 the header slides up by
                        // its own height, and at 5 it stays.
                        mHeader.animate().translationY(-mHeader.getHeight()).setDuration(300);
                    }
                }
            }


        }

        @Override
        public void onScrolledToPage(int currentPage, int targetPage) {

        }

        @Override
        public boolean onHeaderClicked() {
            // A header tap counts as handled only on the default feed, where it brings the header
            // back.
            if (isDefaultFeed(mCurrentFeedMenu)) {
                mHeader.animate().translationY(0).setDuration(300);

                return true;
            }
            return false;
        }
    };


    @Override
    protected Renderer<ItemWrapper<?>> createRenderer(int width, int height) {
        // All three listeners set here are cleared again in onDestroy, where the renderer
        // reference is also dropped.
        mWrappedListRenderer = new WrappedListRenderer(getActivity(), getItems(), width, height);
        mWrappedListRenderer.setRendererOnItemClickedListener(mOnItemClicked);
        mWrappedListRenderer.setRendererOnItemAppearedListener(mOnItemAppeared);
        mWrappedListRenderer.setRendererPagingListener(mRendererPagingListener);

        return mWrappedListRenderer;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The counter is refreshed when the view is created and again in activityResumed.
        maybeUpdateCounters();


        return v;

    }

    public void openBreakingNews() {
        if (mActionController != null) {
            mActionController.openBreakingNews(mBreakingNewsContainer);
        }
    }

    public boolean isMenuOpen() {
        return mMenuOpener != null && mMenuOpener.isMenuOpen();
    }

    private void maybeUpdateCounters() {
        //optionally show new breaking news


        Logger.info("maybeUpdateCounters ?");
        // Without a breaking-news container there is no counter and no click handler.
        if (mBreakingNewsContainer != null) {
            final TextView counter =
                    mBreakingNewsContainer.findViewById(R.id.breaking_counter_count);
            if (counter != null) {
                grabLatestCount(counter);

            }
            mBreakingNewsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.NEWSFLASH_CLICKED);


                    if (mActionController != null) {
                        mActionController.openBreakingNews(v);

                    }
                    // commit writes synchronously, so the grabLatestCount call below already reads
                    // the new mark. If no count has loaded yet, 0 is stored, and the next count
                    // then shows every result.
                    getActivity().getSharedPreferences("feed", Context.MODE_PRIVATE).edit().putLong("breakingLast", mLastBreakingNewsTimestamp).commit();
                    if (counter != null)
                        grabLatestCount(counter);
                }
            });


        }
    }

    @Override
    public void activityResumed(AbstractActivity activity) {
        super.activityResumed(activity);
        maybeUpdateCounters();

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    private void grabLatestCount(final TextView counter) {
        // The counter stays empty if the request fails, returns nothing, or finishes after the
        // fragment is detached.
        counter.setText("");
        GetArticlesByCategoryRequest byCategoryRequest = new GetArticlesByCategoryRequest(1, ArticleRequestFactory.SortMode.Chronological.ordinal());
        byCategoryRequest.addParam("categoryId", mSimpleConfiguration.getNewsflashCategoryId());
        byCategoryRequest.setOnResultListener(new OnResultListener<List<Article>>() {
            @Override
            public void onResult(AbsBelvinexRequest<List<Article>> request, List<Article> result, BelvinexError error) {
                // isAdded guards updateCounter, which calls getActivity; the listener is removed
                // whatever the outcome.
                if (error == null && result.size() > 0 && isAdded()) {
                    //breaking news loaded

                    updateCounter(counter, result);
                }
                request.setOnResultListener(null);


            }
        });
        byCategoryRequest.execute();
    }

    private void updateCounter(TextView counter, List<Article> result) {
        long lastRead = getActivity().getSharedPreferences("feed", Context.MODE_PRIVATE).getLong("breakingLast", 0);

        // A stored 0 means nothing was read yet, so every result counts. Example: results created
        // at 100, 200 and 300 with lastRead 150 give 2.
        if (lastRead == 0)
            counter.setText(String.valueOf(result.size()));
        else {
            int missed = 0;
            for (Article a : result) {
                if (a.getCreatedDate().getTime() > lastRead) {
                    missed++;
                }
            }
            counter.setText(String.valueOf(missed));
        }
        // result is non-empty here because the caller checks its size first.
        mLastBreakingNewsTimestamp = result.get(0).getCreatedDate().getTime();
    }

    @Override
    protected void changeFeed(FeedMenu targetFeedMenu) {
        // Without an ActionController the whole switch is skipped, including the renderer mode
        // change.
        if (mActionController != null) {
            mActionController.onFeedChosen(targetFeedMenu);
            // Non-default feeds render in triplets mode; the default feed does not.
            mWrappedListRenderer.setTripletsMode(!isDefaultFeed(targetFeedMenu));
            mWrappedListRenderer.feedChanged();
            if (mHeaderEditionNumber != null) {
                // The label is cleared so that the next appearing article or page change fills in
                // the new edition.
                mHeaderEditionNumber.setText("");
                mHeaderEditionNumber.setVisibility(isDefaultFeed(mCurrentFeedMenu) ? View.VISIBLE : View.INVISIBLE);

            }
        }
    }

    @Override
    protected void requestDataRefresh(FeedMenu feedMenu) {
        if (mActionController != null) {
            mActionController.refresh(feedMenu);
        }

    }

    public void onReturnFromBackground(long timeAwayInMS) {
        // Example: 200000 ms away is at least 180000, so the current feed is reloaded through
        // changeFeed; 60000 ms is not.
        if (timeAwayInMS >= TIME_AWAY_TO_REFRESH_MS) {
            Logger.info("Refreshing after returning from background");
            changeFeed(getCurrentFeedMenu());
        }
    }

    public static WrappedFeedFragment newInstance(List<ItemWrapper<?>> content, FeedMenuStructure feedMenuStructure, Date editionDate, ProjectConfiguration.Loader projectLoader) {

        WrappedFeedFragment f = new WrappedFeedFragment();

        Bundle b = new Bundle();
        f.setArguments(b);
        // content must be an ArrayList at run time, or this cast throws ClassCastException.
        b.putParcelableArrayList("mItems", (ArrayList<? extends Parcelable>) content);
        b.putParcelable("mFeedMenuStructure", feedMenuStructure);
        b.putSerializable("mEditionDate", editionDate);
        // The key is put only when a loader is given, so it can be absent from the arguments.
        if (projectLoader != null) {
            b.putSerializable("mProjectLoader", projectLoader);
        }
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity is not an ActionController, mActionController stays null and every
        // forwarding method does nothing.
        if (activity instanceof ActionController) {
            mActionController = (ActionController) activity;

        }
    }

    @Override
    public void onDestroy() {
        if (mWrappedListRenderer != null) {
            mWrappedListRenderer.setRendererOnItemClickedListener(null);
            mWrappedListRenderer.setRendererOnItemAppearedListener(null);
            mWrappedListRenderer.setRendererPagingListener(null);
            mWrappedListRenderer.setRendererOnScrollListener(null);
        }
        // Listeners are detached and dropped before super.onDestroy, while mActionController is
        // cleared only after it, so it is still set during the base teardown.
        mWrappedListRenderer = null;
        mOnItemAppeared = null;
        mOnItemClicked = null;
        mRendererPagingListener = null;
        if (mBreakingNewsContainer != null)
            mBreakingNewsContainer.setOnClickListener(null);

        super.onDestroy();

        mActionController = null;
    }

    @Override
    public boolean onSettingsClicked() {
        if (mActionController != null) {
            mActionController.openSettings();
        }
        // Returns false even after forwarding to the controller; onSignInClicked does the same.
        return false;
    }

    @Override
    public boolean onSignInClicked() {
        if (mActionController != null) {
            mActionController.signIn();
        }
        return false;
    }


}
