/*
 * Turns a list of wrapped items (articles, native ads and loading placeholders) into list rows
 * whose height is the whole, a half or a third of a given height. getItemViewType picks one of six
 * view types from each item's kind, its display type and triplets mode; onCreateViewHolder
 * inflates and sizes the matching layout, and onBindViewHolder fills it in, either as an article
 * (title, image with shimmer, footer fields) or as a Facebook native ad. The attach, detach and
 * recycle callbacks keep two maps keyed by holder position: video players, which are started on
 * attach and returned to a pool on detach, and ad wrappers, whose views are unregistered on
 * recycle. Activity focus changes play or pause the tracked players, and switching triplets mode
 * rebinds every row.
 */
package info.belvinex.peaksdk.fragments.wrappers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import info.belvinex.peaksdk.ads.BelviNexAd;
import info.belvinex.peaksdk.ads.adsimpl.BelviNexFacebookAd;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.core.FeedTitleSpanner;
import info.belvinex.peaksdk.fragments.ClickableAdapter;
import info.belvinex.peaksdk.fragments.viewholders.ArticleHolder;
import info.belvinex.peaksdk.fragments.viewholders.FacebookAdHolder;
import info.belvinex.peaksdk.fragments.viewholders.FullHolder;
import info.belvinex.peaksdk.fragments.viewholders.HalfHolder;
import info.belvinex.peaksdk.fragments.viewholders.ListHolder;
import info.belvinex.peaksdk.fragments.viewholders.ThirdHolder;
import info.belvinex.peaksdk.fragments.viewholders.VideoPlayerGlue;
import info.belvinex.peaksdk.logic.ImageBoss;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.reactNative.OnActivityFocusChangeListener;
import info.belvinex.peaksdk.util.ArticleHelper;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.pmw.tinylog.Logger;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class WrappedListAdapter extends ClickableAdapter<ItemWrapper<?>> implements OnActivityFocusChangeListener
{
    /**
     * Article types are 0 to 2 and ad types 3 to 5, so onCreateViewHolder's test viewType <
     * ITEM_TYPE_AD_FULL means any article type.
     */
    private static final int ITEM_TYPE_THIRD = 0;
    private static final int ITEM_TYPE_HALF = 1;
    private static final int ITEM_TYPE_FULL = 2;
    private static final int ITEM_TYPE_AD_FULL = 3;
    private static final int ITEM_TYPE_AD_HALF = 4;
    private static final int ITEM_TYPE_AD_THIRD = 5;

    /**
     * Compared with the category_source string resource in getCategoryName: "CATEGORY" picks the
     * category name, "TAG" or null picks the tag attribute, and any other value gives an empty
     * string.
     */
    private static final String CATEGORY_SOURCE = "CATEGORY";
    private static final String TAG_SOURCE = "TAG";

    private List<ItemWrapper<?>> mItems;
    /**
     * Height of a full row, set as a layout-params height and so taken in pixels; half and third
     * rows use integer division, so 1000 gives 500 and 333.
     */
    private int mHeight;
    private int mWidth;
    /**
     * When true, every article and ad maps to a third-height type; change it only through
     * setTripletsMode so the rows get rebound.
     */
    private boolean mTripletsMode = false;

    /**
     * Keyed by the holder's adapter position at attach time; filled by initVideo, emptied per
     * position on detach and walked on focus changes.
     */
    private SparseArray<VideoPlayerGlue> mActivePlayers = new SparseArray<>();
    /**
     * Holds ad wrappers keyed by position from attach until recycle, so onViewRecycled can reach
     * the NativeAd it must unregister.
     */
    private SparseArray<ItemWrapper<?>>  mActiveFacebookAds = new SparseArray<>();

    /**
     * Pool of detached players with room for 16; offer on a full queue returns false and that
     * player is not kept, and poll on an empty queue returns null, which makes initVideo build a
     * new one.
     */
    private BlockingQueue<VideoPlayerGlue> mPlayerRecycle = new ArrayBlockingQueue<>(16);
    private FeedTitleSpanner mFeedTitleSpanner;

    /**
     * Keeps the caller's list object itself, so later changes to that list show up in the next
     * adapter callbacks.
     */
    public WrappedListAdapter(List<ItemWrapper<?>> items, int width, int height)
    {
        super();
        mItems = items;
        mHeight = height;
        mWidth = width;
    }

    @Override
    public void onViewAttachedToWindow(ListHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        // As in onViewRecycled, the list may have shrunk since this row was bound.
        if(mOnItemAppearedListener != null && holder.position < mItems.size()) {
            mOnItemAppearedListener.onItemAppeared(holder,
                                                   holder.position,
                                                   mItems.get(holder.position));
        }

        // Video handling
        if(holder.position < mItems.size()) {
            ItemWrapper<?> wrapper = mItems.get(holder.position);
            if(wrapper.getItemType() == ItemWrapper.ItemType.Article) {
                WrappedArticle wa = (WrappedArticle) wrapper;
                Article article = wa.getWrapped();
                String videoUrl = getVideoUrl(article);
                if(!TextUtils.isEmpty(videoUrl)) {
                    Logger.debug("Found a video, url is \"{}\"", videoUrl);
                    // Takes a pooled player when one exists, so rows scrolling in and out reuse
                    // players rather than building new ones.
                    initVideo(holder.position, holder, videoUrl, holder.animatableRelativeLayout.getContext());
                }
            } else if(wrapper.getItemType() == ItemWrapper.ItemType.Ad && holder instanceof FacebookAdHolder) {
                // Recorded under the same position that onViewRecycled reads back.
                mActiveFacebookAds.put(holder.position, wrapper);
            }
        }
    }

    @Override
    public void onViewRecycled(ListHolder holder)
    {
        // Clean up ads
        if(holder instanceof FacebookAdHolder) {
            int position = holder.position;
            ItemWrapper<?> wrapper = mActiveFacebookAds.get(position);
            if(wrapper != null) {
                if (wrapper.getItemType() == ItemWrapper.ItemType.Ad) {
                    WrappedAd wa = (WrappedAd) wrapper;
                    if (wa.getWrapped().getAdType() == BelviNexAd.AdType.FacebookNative) {
                        BelviNexFacebookAd ad = (BelviNexFacebookAd) wa.getWrapped();
                        NativeAd nativeAd = ad.getNativeAd();
                        nativeAd.unregisterView();
                    }
                }
                // Removed whatever the ad type is, so a later holder at this position never sees a
                // stale wrapper.
                mActiveFacebookAds.remove(position);
            }
        }

        super.onViewRecycled(holder);
        int pos = holder.position;
        // The size check keeps get from throwing when the list has shrunk since the row was bound.
        if(mOnItemAppearedListener != null && mItems.size() > 0 && mItems.size() > holder.position) {
            mOnItemAppearedListener.onItemDisappeared(holder, pos, mItems.get(pos));
            Logger.info("onViewRecycled - {}", holder.getClass().getSimpleName());
        }
    }

    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ListHolder holder = null;
        // Branch order matters. In triplets mode the first two branches are skipped, and the third
        // branch takes every article view type; ads keep their holder (getItemViewType gives them
        // the third ad type there).
        if (viewType == ITEM_TYPE_FULL && !mTripletsMode) {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.article_full, parent, false);

            // Layout params are fixed here rather than in XML so every row type comes out as an
            // exact share of mHeight.
            v.getLayoutParams().height = mHeight;
            FullHolder fullHolder = new FullHolder(v);
            holder = fullHolder;
            // The overlay covers about two thirds of the row; with mHeight 1000 it becomes 660
            // pixels.
            fullHolder.overlay.getLayoutParams().height = (int) (mHeight * 0.66F);
        } else if (viewType == ITEM_TYPE_HALF && !mTripletsMode) {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.article_half, parent, false);

            v.getLayoutParams().height = mHeight / 2;
            holder = new HalfHolder(v);
        } else if (viewType == ITEM_TYPE_THIRD || mTripletsMode && viewType < ITEM_TYPE_AD_FULL)
        {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.article_third, parent, false);

            v.getLayoutParams().height = mHeight / 3;
            holder = new ThirdHolder(v);
        } else
        {
            if(viewType == ITEM_TYPE_AD_FULL)
            {
                View v = LayoutInflater.from(parent.getContext())
                                       .inflate(R.layout.ad_full, parent, false);

                v.getLayoutParams().height = mHeight;
                FacebookAdHolder adHolder = new FacebookAdHolder(v);
                holder = adHolder;
                adHolder.peakAnimation.setParts(3);
            }
            else if(viewType == ITEM_TYPE_AD_HALF)
            {
                // Half and third ads share one layout and differ only in the height set here.
                View v = LayoutInflater.from(parent.getContext())
                                       .inflate(R.layout.ad_half_third, parent, false);

                v.getLayoutParams().height = mHeight / 2;
                holder = new FacebookAdHolder(v);
            }
            else if(viewType == ITEM_TYPE_AD_THIRD)
            {
                View v = LayoutInflater.from(parent.getContext())
                                       .inflate(R.layout.ad_half_third, parent, false);

                v.getLayoutParams().height = mHeight / 3;
                holder = new FacebookAdHolder(v);
            }
        }

        // Outside triplets mode, a view type outside 0 to 5 matches no branch and null is
        // returned.
        return holder;
    }

    /**
     * Fills an article row: the title (plain, two-font, or from the feed title spanner), the image
     * with a shimmer placeholder, the click handler, and for full rows the category, author, date
     * and subtitle, plus the sponsored and recommended labels.
     */
    private void bindArticle(final ArticleHolder holder, final int position, final Article article, final ItemWrapper<Article> wrapper)
    {
        String sub = ArticleHelper.getAttributeValue(article, "Article_SubTitleText");
        // Both flags only test that the attribute is non-empty; its value is not read.
        boolean sponsored = !TextUtils.isEmpty(ArticleHelper.getAttributeValue(article, "Article_TypePromoted"));
        boolean recommended = !TextUtils.isEmpty(ArticleHelper.getAttributeValue(article, "Article_Recommended"));

        // With no spanner set, half and third rows that have a subtitle show title and subtitle on
        // two lines in two fonts; every other case shows the plain title.
        if(mFeedTitleSpanner == null) {
            if ((holder instanceof HalfHolder || holder instanceof ThirdHolder) && !TextUtils.isEmpty(sub))
            {
                String text = ArticleHelper.getAttributeValue(article, "Article_TitleText");
                Typeface main = TypefaceUtils.load(holder.animatableRelativeLayout
                        .getContext()
                        .getAssets(), "fonts/OpenSans-Bold.ttf");
                Typeface secondary = TypefaceUtils.load(holder.animatableRelativeLayout
                        .getContext()
                        .getAssets(), "fonts/Merriweather-Regular.ttf");

                // Title "A" and subtitle "B" give "A\nB": the bold span covers 0 to 1 and the
                // serif span covers 2 to 3, skipping the newline.
                String formatted = String.format("%s\n%s", text, sub);

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(formatted);
                spannableStringBuilder.setSpan(new CalligraphyTypefaceSpan(main),
                                               0,
                                               text.length(),
                                               Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableStringBuilder.setSpan(new CalligraphyTypefaceSpan(secondary),
                                               text.length() + 1, // do not include \n
                                               formatted.length(),
                                               Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.textViewTitle.setText(spannableStringBuilder);
            } else {
                holder.textViewTitle.setText(ArticleHelper.getAttributeValue(article, "Article_TitleText"));
            }
        } else {
            // The spanner receives the triplets flag, so it can shape titles for third-height
            // rows.
            holder.textViewTitle.setText(mFeedTitleSpanner.getTitle(holder.animatableRelativeLayout.getContext(), article, mTripletsMode));
        }
        // A reused holder may still show the previous article's bitmap, so it is cleared and
        // covered with shimmer until the new image arrives.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.imageView.setImageBitmap(null);
        holder.showShimmeringImmediate();
        holder.startShimmering();
        // Set before the image request so posRef below captures this binding's position.
        holder.position = position;
        holder.animatableRelativeLayout.setAnimationStep(1F);
        // The listener captures this bind's position and wrapper; a later bind of the same holder
        // replaces it.
        holder.animatableRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickedListener != null) {
                    mOnItemClickedListener.onItemClicked(holder, position, wrapper);
                }
            }
        });

        String imageUrl = getImage(position, article);
        if(TextUtils.isEmpty(imageUrl)) {
            Logger.info("no image :(");
        }

        // If the holder is rebound to another position before the load finishes, holder.position
        // no longer matches posRef and the callback skips its shimmer and visibility changes, so
        // the newer item's placeholder stays in place.
        final int posRef = holder.position;
        ImageBoss.setImage(imageUrl, holder.imageView, new ImageBoss.ImageRequestListener() {
            @Override
            public void onImageRequestDone(Exception e,
                                           String imageUri,
                                           ImageView imageView,
                                           boolean synchronous)
            {
                if(posRef == holder.position) {
                    if(e != null) {
                        // show the image anyway.
                        holder.stopShimmering();
                        holder.hideShimmering(synchronous);
                        // On failure the view fades in from alpha 0 to 1 with whatever it holds,
                        // so the row never stays covered by shimmer.
                        holder.imageView.setAlpha(0F);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.animate().alpha(1F);
                        Logger.error(e);
                        Logger.info("latest failure was on {}", article);
                    } else {
                        holder.stopShimmering();
                        holder.hideShimmering(synchronous);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setAlpha(1F);
                    }
                } else {
                    Logger.info("image not shown");
                }
            }
        });
        // The resource value decides whether the full row shows the category name or the tag,
        // through getCategoryName.
        String catSource = holder.playerContainer.getContext().getString(R.string.category_source);
        if (holder instanceof FullHolder) {
            String cat = getCategoryName(article, catSource);
            ((FullHolder)holder).category.setText(cat);
            ((FullHolder)holder).author.setText(article.getAuthorName());
            ((FullHolder) holder).date.setText(ArticleHelper.getFormattedCreationDate(((FullHolder) holder).date.getContext(), article, true));

            // use the short date format when the author name gets ellipsized
            ViewTreeObserver vto = ((FullHolder)holder).author.getViewTreeObserver();
            // The author's layout is null until the view has been laid out, so the check waits for
            // a global layout; the listener removes itself first so it runs once per bind.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ((FullHolder)holder).author.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Layout l = ((FullHolder)holder).author.getLayout();
                    if (l != null) {
                        int lines = l.getLineCount();
                        // Only the last line's ellipsis count matters: any characters cut there
                        // mean the name did not fit.
                        if (lines > 0)
                            if (l.getEllipsisCount(lines-1) > 0) {
                                Logger.debug("Text is ellipsized");
                                ((FullHolder) holder).date.setText(ArticleHelper.getFormattedCreationDate(((FullHolder) holder).date.getContext(), article, false));
                            }
                    }
                }
            });

            ((FullHolder)holder).textViewSubtitle.setText(ArticleHelper.getAttributeValue(article, "Article_SubTitleText"));
            ((FullHolder)holder).category.setVisibility(sponsored ? View.GONE : View.VISIBLE);

            // With the ad flag and the resource both true, the footer views become INVISIBLE,
            // keeping their space; otherwise only the category hides, as GONE, for sponsored
            // articles.
            boolean belviNexAd = ArticleHelper.isBelvinexAd(article);
            boolean hideContentOnBelvinexAd = holder.animatableRelativeLayout.getContext().getResources().getBoolean(R.bool.hide_content_on_belvinex_ad);

            ((FullHolder)holder).category.setVisibility(belviNexAd && hideContentOnBelvinexAd ? View.INVISIBLE : sponsored ? View.GONE : View.VISIBLE);
            ((FullHolder)holder).author.setVisibility(belviNexAd && hideContentOnBelvinexAd ? View.INVISIBLE : View.VISIBLE);
            ((FullHolder)holder).date.setVisibility(belviNexAd && hideContentOnBelvinexAd ? View.INVISIBLE : View.VISIBLE);
            ((FullHolder)holder).textViewSubtitle.setVisibility(belviNexAd && hideContentOnBelvinexAd ? View.INVISIBLE : View.VISIBLE);
            ((FullHolder)holder).bottomSeperator.setVisibility(belviNexAd && hideContentOnBelvinexAd ? View.INVISIBLE : View.VISIBLE);
            ((FullHolder)holder).overlay.setVisibility(belviNexAd && hideContentOnBelvinexAd ? View.INVISIBLE : View.VISIBLE);

            holder.textViewTitle.setVisibility(belviNexAd && hideContentOnBelvinexAd ? View.INVISIBLE : View.VISIBLE);
        } else {
            // The play icon appears only for video items with no playable URL; items with a URL
            // get an inline player on attach.
            holder.playVideo.setVisibility(article.getIsVideoInnerItem() && getVideoUrl(article) == null ? View.VISIBLE : View.GONE);
        }

        // The recommended label wins: an article that is both recommended and sponsored shows only
        // the recommended label.
        boolean canShowSponsored = true;
        if (holder.recommendedText != null) {
            holder.recommendedText.setVisibility(recommended ? View.VISIBLE : View.GONE);
            if(recommended) {
                canShowSponsored = false;
            }
        }
        if (holder.sponsoredText != null) {
            holder.sponsoredText.setVisibility(sponsored && canShowSponsored ? View.VISIBLE : View.GONE);
            if(sponsored && canShowSponsored && holder instanceof FullHolder) {
                // On full rows that show the sponsored label, a resource flag can also hide the
                // author.
                if(holder.animatableRelativeLayout.getContext().getResources().getBoolean(R.bool.hide_author_on_sponsored_text)) {
                    ((FullHolder) holder).author.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Traced cases: null or "TAG" gives the Article_Tag attribute, "CATEGORY" gives the category
     * name, and anything else returns the empty string.
     */
    private String getCategoryName(Article article, String catSource) {
        String retVal ="";
        if (catSource != null && !catSource.equals(TAG_SOURCE)) {
            if (catSource.equals(CATEGORY_SOURCE))
                retVal = article.getCategoryName();
        }
        else
            retVal = ArticleHelper.getAttributeValue(article, "Article_Tag");

        return retVal;
    }

    /**
     * Full rows use the background image; other rows try the minified image (triplets mode only),
     * then the article image, then the background image, taking the first non-empty one. Triplets
     * mode never yields the full type, so full rows never use the minified image.
     */
    public String getImage(int position, Article article) {
        String imageUrl = null;
        if(getItemViewType(position) == ITEM_TYPE_FULL) {
            imageUrl = ArticleHelper.getAttributeValue(article, "Article_BackgroundImageUrl");
        } else {
            if (mTripletsMode) {
                imageUrl = ArticleHelper.getAttributeValue(article, "Article_MinifiedImage");
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = ArticleHelper.getAttributeValue(article, "Article_Image");
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = ArticleHelper.getAttributeValue(article, "Article_BackgroundImageUrl");
                }
            }
        }
        return imageUrl;
    }

    @Override
    public void onBindViewHolder(final ListHolder holder, int position) {
        // The casts rely on onCreateViewHolder: article and loading types get article holders and
        // ad types get FacebookAdHolder. Ads of any type other than FacebookNative are left
        // unbound.
        ItemWrapper<?> wrapper = mItems.get(position);
        if(wrapper.getItemType() == ItemWrapper.ItemType.Article)
        {
            WrappedArticle wa = (WrappedArticle) wrapper;
            Article article = wa.getWrapped();
            ArticleHolder aholder = (ArticleHolder) holder;
            bindArticle(aholder, position, article, wa);
        }
        else if(wrapper.getItemType() == ItemWrapper.ItemType.Ad)
        {
            WrappedAd wa = (WrappedAd) wrapper;
            if(wa.getWrapped().getAdType() == BelviNexAd.AdType.FacebookNative)
            {
                FacebookAdHolder fbholder = (FacebookAdHolder) holder;
                BelviNexFacebookAd ad = (BelviNexFacebookAd) wa.getWrapped();
                NativeAd nativeAd = ad.getNativeAd();
                bindFacebookAd(position, nativeAd, fbholder);
            }
        }
        else if(wrapper.getItemType() == ItemWrapper.ItemType.LoadingScreen)
        {
            // Loading rows use the third or full article holder that getItemViewType gives them
            // and show only the shimmer, with no image.
            final ArticleHolder aholder = (ArticleHolder) holder;
            aholder.imageView.setVisibility(View.INVISIBLE);
            aholder.textViewTitle.setText("Loading, please wait ...");
            if(holder instanceof FullHolder) {
            }
            aholder.showShimmeringImmediate();
            aholder.startShimmering();
            aholder.textViewTitle.setText("");
            holder.position = position;
            holder.animatableRelativeLayout.setAnimationStep(1F);
        }
    }

    /**
     * Binds a native ad into a reused holder: texts and icon, click registration, a fresh
     * AdChoices badge placed by row size, and the media view.
     */
    private void bindFacebookAd(int position, NativeAd nativeAd, FacebookAdHolder fbholder)
    {
        fbholder.title.setText(nativeAd.getAdTitle());
        // The icon is optional; without one the logo view is left as it is.
        if(nativeAd.getAdIcon() != null) {
            String adLogo = nativeAd.getAdIcon().getUrl();
            ImageBoss.setImage(adLogo, fbholder.imageLogo);
        }


        fbholder.buttonAction.setText(nativeAd.getAdCallToAction());
        fbholder.position = position;

        // A reused holder may still carry the badge from its last ad, so it is found by its fixed
        // id and removed before a new one is added.
        View view = fbholder.animatableRelativeLayout.findViewById(R.id.adchoices_view_id);
        if(view != null) {
            fbholder.animatableRelativeLayout.removeView(view);
        }

        // Both the button and the whole row are registered, so either one can trigger the ad's
        // click handling.
        nativeAd.registerViewForInteraction(fbholder.buttonAction);
        nativeAd.registerViewForInteraction(fbholder.animatableRelativeLayout);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Full ads put the badge bottom-left and show the ad body; half and third ads put it
        // top-right and show the shorter subtitle.
        if(getItemViewType(position) == ITEM_TYPE_AD_FULL)
        {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            fbholder.subtitle.setText(nativeAd.getAdBody());
        }
        else
        {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            fbholder.subtitle.setText(nativeAd.getAdSubtitle());
        }

        final AdChoicesView adChoicesView = new AdChoicesView(fbholder.buttonAction.getContext(), nativeAd, true);
        adChoicesView.setId(R.id.adchoices_view_id);
        fbholder.animatableRelativeLayout.addView(adChoicesView, lp);

        // The first child of playerContainer must be the MediaView from the ad layout; that is why
        // onViewDetachedFromWindow leaves ad containers untouched.
        MediaView mediaView = (MediaView) fbholder.playerContainer.getChildAt(0);
        mediaView.setAutoplay(true);
        mediaView.setNativeAd(nativeAd);
        fbholder.animatableRelativeLayout.setAnimationStep(1F);
    }

    @Override
    public void onViewDetachedFromWindow(ListHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The player is looked up by the holder's current position, which is the key initVideo
        // used when the row was attached.
        VideoPlayerGlue glue = mActivePlayers.get(holder.position);
        if(glue != null) {
            // The player is prepared before it is offered, so a pooled player is ready for
            // recycleTo.
            glue.prepareToRecycle();
            mPlayerRecycle.offer(glue);
            mActivePlayers.remove(holder.position);
        }
        // Clears the player views out of article rows; ad rows keep the MediaView that
        // bindFacebookAd needs.
        if(holder.playerContainer != null && !(holder instanceof FacebookAdHolder)) {
            holder.playerContainer.removeAllViews();
        }
    }

    private void initVideo(int position, ListHolder holder, String videoUrl, Context context) {
        // recycleTo points a pooled player at the new URL and holder; only an empty pool leads to
        // a new player.
        VideoPlayerGlue glue = mPlayerRecycle.poll();
        if(glue == null) {
            glue = new VideoPlayerGlue(videoUrl, holder, context);
        } else {
            glue.recycleTo(videoUrl, holder, context);
        }
        mActivePlayers.put(position, glue);
    }


    /**
     * Looks at the background video first, then the article video, and turns an empty result into
     * null; the play-icon test in bindArticle depends on that null.
     */
    private String getVideoUrl(Article article) {
        String videoUrl = ArticleHelper.getAttributeValue(article, "Article_BackgroundVideoUrl");
        if(TextUtils.isEmpty(videoUrl)) {
            videoUrl = ArticleHelper.getAttributeValue(article, "Article_Video");
        }
        if(TextUtils.isEmpty(videoUrl)) {
            videoUrl = null;
        }
        return videoUrl;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        ItemWrapper<?> wrapper = mItems.get(position);
        if(wrapper.getItemType() == ItemWrapper.ItemType.Article) {
            Article article = (Article) wrapper.getWrapped();
            if (ArticleHelper.isTypeOf(article, "FullScreen") && !mTripletsMode) {
                return ITEM_TYPE_FULL;
            } else if (ArticleHelper.isTypeOf(article, "HalfScreen") && !mTripletsMode) {
                return ITEM_TYPE_HALF;
            } else if (ArticleHelper.isTypeOf(article, "ThirdScreen") || mTripletsMode) {
                return ITEM_TYPE_THIRD;
            } else {
                return super.getItemViewType(position);
            }
        } else if (wrapper.getItemType() == ItemWrapper.ItemType.Ad) {
            WrappedAd wa = (WrappedAd) wrapper;
            // Triplets mode maps every ad to the third ad layout, as it does for articles.
            if ("FullScreen".equals(wa.getDisplayType()) && !mTripletsMode) {
                return ITEM_TYPE_AD_FULL;
            } else if ("HalfScreen".equals(wa.getDisplayType()) && !mTripletsMode) {
                return ITEM_TYPE_AD_HALF;
            } else if ("ThirdScreen".equals(wa.getDisplayType()) || mTripletsMode) {
                return ITEM_TYPE_AD_THIRD;
            } else {
                return super.getItemViewType(position);
            }
        } else if(wrapper.getItemType() == ItemWrapper.ItemType.LoadingScreen) {
            // Loading rows borrow article holders: third in triplets mode, full otherwise.
            return mTripletsMode ? ITEM_TYPE_THIRD : ITEM_TYPE_FULL;
        }

        return super.getItemViewType(position);
    }

    /**
     * Gives the row height without creating a view. Triplets mode always gives mHeight / 3 (900
     * gives 300); otherwise it follows the view type, and a type outside the six gives 0.
     */
    public int getItemHeight(int position)
    {
        if(mTripletsMode) {
            return mHeight / 3;
        } else {
            final int viewType = getItemViewType(position);
            if(viewType == ITEM_TYPE_FULL || viewType == ITEM_TYPE_AD_FULL)
            {
                return mHeight;
            }
            else if (viewType == ITEM_TYPE_HALF || viewType == ITEM_TYPE_AD_HALF)
            {
                return mHeight / 2;
            }
            else if (viewType == ITEM_TYPE_THIRD || viewType == ITEM_TYPE_AD_THIRD)
            {
                return mHeight / 3;
            }
        }
        return 0;
    }


    public boolean isTripletsMode()
    {
        return mTripletsMode;
    }

    public void setTripletsMode(boolean tripletsMode) {
        // Only a real change triggers notifyDataSetChanged, which makes every row query its view
        // type again and rebind, so holders of the new size get created.
        if(mTripletsMode != tripletsMode) {
            this.mTripletsMode = tripletsMode;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityFocusChange(boolean focusedAndActive)
    {
        // Walks the sparse array by index and reads each key, starting only players that are
        // stopped and pausing only players that are playing.
        for(int i = 0; i < mActivePlayers.size(); i++) {
            int key = mActivePlayers.keyAt(i);
            VideoPlayerGlue glue = mActivePlayers.get(key);
            if (focusedAndActive && !glue.isPlaying()) {
                glue.play();
            } else
            if (!focusedAndActive && glue.isPlaying()) {
                glue.pause();
            }
        }
    }


    /**
     * Once set, bindArticle takes every title from the spanner instead of the built-in two-font
     * formatting; it applies from the next bind, and null brings back the built-in formatting.
     */
    public void setFeedTitleSpanner(FeedTitleSpanner feedTitleSpanner) {
        mFeedTitleSpanner = feedTitleSpanner;
    }
}
