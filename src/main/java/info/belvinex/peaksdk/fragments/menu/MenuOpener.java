/*
 * Drives a side menu: taps on the opener views toggle it, and openMenu and closeMenu run a 200 ms
 * ObjectAnimator on the MenuOpenAnimationHelper property, whose setter passes the 0 to 1 ratio to
 * the MenuOpenerAnimator and to an optional progress listener while the item rows slide and fade
 * on their own staggered view animations. Two label lists are kept: the full list, which gives
 * original indexes, and the shown list, which may leave out the selected label; clicks are mapped
 * back from the shown list to the full list by label text. Session state changes redraw the
 * sign-in row. setOnMenuClickedListener must be called before the menu is opened, closed or
 * tapped, because those paths call the listener without a null check.
 */
package info.belvinex.peaksdk.fragments.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.interstitialads.InterstitialAdsManager;
import info.belvinex.peaksdk.logic.ImageBoss;
import info.belvinex.peaksdk.logic.SessionManager;
import info.belvinex.peaksdk.logic.SimpleConfiguration;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

public class MenuOpener implements SessionManager.OnSessionStateChangeListener {
    /**
     * Full label list, with item 0 possibly renamed; indexOf on it turns a clicked label into the
     * position reported to the listener.
     */
    private List<String> mOrigMenuItems;
    /**
     * Labels the adapter shows; this is the caller's own list object, so the removals and rebuilds
     * below change it in place.
     */
    private List<String> mMenuItems;
    private OnMenuClickedListener mOnMenuClickedListener;
    private RecyclerView mRecyclerView;
    /**
     * Flips only when an open or close animation ends, so during either animation it still holds
     * the state the menu started from.
     */
    private boolean mMenuOpen = false;
    /**
     * Defers rebuilding the shown list to the next open, so the closing animation runs over the
     * rows that were tapped.
     */
    private boolean mSelectedPositionChanged = false;
    private float mMenuOpenAnimationHelper;
    private MenuOpenerAnimator mAnimator;
    private View mFeedContainer;
    private View[] mMenuOpeners;
    private View mMenu;
    /**
     * Index into the shown list, not the full list.
     */
    private int mSelectedPosition = 0;
    private TextView mTextViewSignIn;
    private ImageView mImageViewSignIn;
    private ProgressBar mProgressBarSignIn;
    private View mViewSignIn;
    private View mViewSettings;
    /**
     * Applied as a layout width in pixels to each row's underline when the row is bound.
     */
    private int mUnderlineWidth = 100;
    /**
     * When set, any item click only dismisses the menu.
     */
    private boolean mMenuDisabled = false;
    private final View.OnClickListener mMenuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap while open dismisses with -1, the same report a tap on the menu backdrop
            // gives.
            if(mMenuOpen) {
                mOnMenuClickedListener.onMenuClicked(-1, 0);
                closeMenu();
            } else {
                openMenu();
            }
        }
    };

    public MenuOpener(final View feedContainer, final View[] menuOpeners, final View menu, final MenuOpenerAnimator animator, List<String> menuItems, boolean menuDisabled) {
        mFeedContainer = feedContainer;
        mMenuOpeners = menuOpeners;
        mMenu = menu;
        mAnimator = animator;
        mMenuDisabled = menuDisabled;

        // Null entries in the opener array are skipped, so callers can pass optional views.
        for(View v : mMenuOpeners) { if(v != null) { v.setOnClickListener(mMenuOnClickListener); } }
        mOrigMenuItems = new ArrayList<>(menuItems);
        mMenuItems = menuItems;
        // The selection starts at item 0, so with selected labels hidden, item 0 leaves the shown
        // list from the start.
        if(mMenu.getContext().getResources().getBoolean(R.bool.hide_selected_menu_label) && mMenuItems.size() > 0) {
            mMenuItems.remove(0);
        }
        String firstItemText = mMenu.getContext().getResources().getString(R.string.first_menu_item_name);
        // The original list gets the new name, and so does the shown list while it still holds
        // item 0 (selected labels not hidden), so that onMenuClicked finds the shown label.
        if(mMenu.getContext().getResources().getBoolean(R.bool.change_first_menu_item_name) && !TextUtils.isEmpty(firstItemText) && mOrigMenuItems.size() > 0) {
            mOrigMenuItems.set(0, firstItemText);
            if(!mMenu.getContext().getResources().getBoolean(R.bool.hide_selected_menu_label)) { mMenuItems.set(0, firstItemText); }
        }

        mRecyclerView = menu.findViewById(R.id.menu_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(new MenuAdapter());
        mRecyclerView.setClipToPadding(false);
        mViewSettings = menu.findViewById(R.id.text_settings);
        mViewSignIn = menu.findViewById(R.id.text_signin);
        mTextViewSignIn = (TextView) mViewSignIn;
        mImageViewSignIn = menu.findViewById(R.id.image_signin);
        mProgressBarSignIn = menu.findViewById(R.id.progress_signin);

        View settingsContainer = menu.findViewById(R.id.text_settings_container);
        View signinContainer = menu.findViewById(R.id.text_signin_container);

        // Layouts without separate containers fall back to the text views, and the shared listener
        // below tells the two apart by comparing the clicked view with these final references.
        if(settingsContainer == null) { settingsContainer = mViewSettings; }
        if(signinContainer == null) { signinContainer = mViewSignIn; }

        final View finalSettingsContainer = settingsContainer;
        final View finalSigninContainer = signinContainer;
        View.OnClickListener settingsAndSignInListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnMenuClickedListener != null) {
                    if(v == finalSettingsContainer) {
                        mOnMenuClickedListener.onSettingsClicked();
                    } else if(v == finalSigninContainer) {
                        mOnMenuClickedListener.onSignInClicked();
                    }
                }
            }
        };
        settingsContainer.setOnClickListener(settingsAndSignInListener);
        signinContainer.setOnClickListener(settingsAndSignInListener);

        // A session that already exists at construction is drawn at once; every other state keeps
        // the row as the layout defines it.
        if(SessionManager.getInstance().isSignedIn()) {
            onSessionStateChange(SessionManager.getInstance(), SessionManager.State.SignedIn);
        }

        // Tapping the menu view itself, outside the rows, closes the menu and reports no item.
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnMenuClickedListener.onMenuClicked(-1, 0);
                closeMenu();
            }
        });
    }

    public void openMenu() {
        mOnMenuClickedListener.onMenuOpened();
        AnalyticsBoss.getInstance().trackScreenView("Menu");
        // ObjectAnimator finds getMenuOpenAnimationHelper and setMenuOpenAnimationHelper by this
        // property name, so renaming them breaks the animation.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "MenuOpenAnimationHelper", 0f, 1f);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean firstLaunch = false;
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Waits for the next pre-draw so the rows are laid out after the adapter change
                // and the requestLayout below, then slides them down from above the list.
                mRecyclerView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                int totalHeight = 0;
                                int maxWidth = 0;
                                int[] origPos = new int[2];
                                for(int i = 0; i < mRecyclerView.getChildCount(); i++) {
                                    View v = mRecyclerView.getChildAt(i);
                                    totalHeight += v.getHeight();
                                    if(maxWidth < v.getWidth()) { maxWidth = v.getWidth(); }

                                    v.getLocationOnScreen(origPos);

                                    // Places the row 100 px above the list's top edge, so it falls
                                    // into place as translationY returns to 0.
                                    v.setTranslationY((-v.getTop()) - 100);

                                    float oldAlpha = v.getAlpha();
                                    v.setAlpha(.2f);
                                    // The first row gets the longest time: with 4 rows the
                                    // durations are 360, 320, 280 and 240 ms, so lower rows settle
                                    // first.
                                    int duration = 240 + ((mRecyclerView.getChildCount() - i - 1) * 40);
                                    v.animate().setDuration(duration).translationY(0).alpha(1f);
                                    View underline = v.findViewById(R.id.text_menu_item_underline);
                                    if(underline != null) {
                                        underline.setAlpha(0f);
                                        underline.animate().setDuration(duration).alpha(1f);
                                    }
                                }
                                // Removing the listener makes the entrance run once per open;
                                // returning false skips this frame so rows are never drawn in
                                // place before they animate.
                                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                                // Sizes the list to its laid-out children: height is top padding
                                // plus the summed row heights and width is the widest row; with no
                                // children laid out the size is left as it is.
                                if(totalHeight > 0 && maxWidth > 0) {
                                    final ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
                                    layoutParams.height = mRecyclerView.getPaddingTop() + totalHeight;
                                    layoutParams.width = maxWidth;
                                    mRecyclerView.setLayoutParams(layoutParams);
                                }
                                return false;
                            }
                        }
                );
                mRecyclerView.requestLayout();
                // Set only now, so the setter called during this animation used the open branch
                // all the way from 0 to 1.
                mMenuOpen = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mMenu.setVisibility(View.VISIBLE);
                // Rebuilds the shown list after a selection, e.g. full [A,B,C,D], shown [B,C,D], C
                // tapped at shown index 1: the text C is read and the list becomes [A,B,D]; remove
                // drops only the first equal label.
                if(mSelectedPositionChanged) {
                    if(mRecyclerView.getContext().getResources().getBoolean(R.bool.hide_selected_menu_label)) {
                        String selectedMenuItemText = mMenuItems.get(mSelectedPosition);
                        mMenuItems.clear();
                        mMenuItems.addAll(mOrigMenuItems);
                        mMenuItems.remove(selectedMenuItemText);
                    }

                    // Notified even when labels are not hidden, so the selected marker moves to
                    // the new row.
                    mRecyclerView.getAdapter().notifyDataSetChanged();

                    mSelectedPositionChanged = false;
                }

                int[] origPos = new int[2];
                // Hides rows before the menu shows, so they do not flash in place before the
                // pre-draw slide starts.
                for(int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    View v = mRecyclerView.getChildAt(i);

                    v.getLocationOnScreen(origPos);

                    v.setTranslationY((-v.getTop()) - 100);
                    v.setAlpha(0f);
                }
                firstLaunch = mRecyclerView.getChildCount() == 0;
            }
        });
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    public void closeMenu() {
        mOnMenuClickedListener.onMenuClosed();
        // mMenuOpen is still true while this runs, so the setter uses the close branch as the
        // ratio falls from 1 to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "MenuOpenAnimationHelper", 1f, 0f);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The flag is cleared and the menu removed from layout only after the fade ends.
                mMenuOpen = false;
                mMenu.setVisibility(View.GONE);
            }
        });
        objectAnimator.setDuration(200);

        int[] origPos = new int[2];
        for(int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View v = mRecyclerView.getChildAt(i);

            v.getLocationOnScreen(origPos);

            // Reverse stagger of opening: the first row leaves after 240 ms and each later row
            // takes 40 ms longer; the interpolator's negative second value makes rows dip slightly
            // before moving up.
            int duration = 240 + (i * 40);
            v.animate().setDuration(duration).translationY((-v.getTop()) - 100).alpha(0f)
                    .setInterpolator(PathInterpolatorCompat.create(.26f, -.22f, .34f,1.02f));
        }

        mRecyclerView.requestLayout();

        objectAnimator.start();
    }

    public float getMenuOpenAnimationHelper() {
        return mMenuOpenAnimationHelper;
    }

    /**
     * Runs on each animation frame; the branch picks the animator direction from the state the
     * menu started in, and the progress listener gets opening as the negation of that state.
     */
    public void setMenuOpenAnimationHelper(float f) {
        mMenuOpenAnimationHelper = f;
        if(mMenuOpen) {
            mAnimator.close(mFeedContainer, mMenu, f);
        } else {
            mAnimator.open(mFeedContainer, mMenu, f);
        }

        if(mOnMenuOpeningProgressListener != null) {
            mOnMenuOpeningProgressListener.onMenuOpeningProgress(!mMenuOpen, f);
        }
    }

    public boolean isMenuOpen() {
        return mMenuOpen;
    }

    public OnMenuClickedListener getOnMenuClickedListener() {
        return mOnMenuClickedListener;
    }

    public void setOnMenuClickedListener(OnMenuClickedListener onMenuClickedListener) {
        mOnMenuClickedListener = onMenuClickedListener;
    }

    /**
     * onMenuClicked gets a full-list index, or -1 for a dismissal, and returns true to accept a
     * selection; getContext supplies the context for the interstitial call.
     */
    public interface OnMenuClickedListener {
        boolean onSettingsClicked();
        boolean onSignInClicked();
        boolean onMenuClicked(int originalPosition, int top);
        void onMenuOpened();
        void onMenuClosed();
        Context getContext();
    }

    private class MenuAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View item = inflater.inflate(R.layout.menu_item, parent, false);
            return new Holder(item);
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {
            // The click listener captures the bound position, which holds until the row is bound
            // again after notifyDataSetChanged.
            holder.textView.setText(mMenuItems.get(position));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnMenuClickedListener != null) {
                        // top is the row container's top within its parent; the cast relies on the
                        // text view's parent in menu_item being a RelativeLayout.
                        MenuOpener.this.onMenuClicked(position, ((RelativeLayout) v.getParent()).getTop());
                    }
                }
            });
            // A hidden selected label leaves no row to mark.
            holder.textView.setSelected(position == mSelectedPosition && !mRecyclerView.getContext().getResources().getBoolean(R.bool.hide_selected_menu_label));

            Logger.debug("isSelected - {}", holder.textView.isSelected());

            if(holder.underline != null) {
                // The last row's underline is hidden, so underlines appear only between rows.
                holder.underline.setVisibility(position == mMenuItems.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                final ViewGroup.LayoutParams layoutParams = holder.underline.getLayoutParams();
                layoutParams.width = mUnderlineWidth;
                holder.underline.setLayoutParams(layoutParams);
            }
        }

        @Override
        public int getItemCount() {
            return mMenuItems.size();
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        private TextView textView;
        private View underline;

        public Holder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_menu_item);
            RelativeLayout container = (RelativeLayout) textView.getParent();
            container.setAlpha(0f);
            underline = itemView.findViewById(R.id.text_menu_item_underline);
            // With auto tinting, a selected row shows a small rounded dot in the tint colour to
            // the left of its label and other rows show a transparent one; the state comes from
            // setSelected in onBindViewHolder.
            if(textView != null && SimpleConfiguration.isAutoTintingEnabled()) {
                int tintColor = SimpleConfiguration.getTintColor();

                StateListDrawable stateListDrawable = new StateListDrawable();
                int dimens = UiUtils.dp2Px(4);
                stateListDrawable.setBounds(0, 2, dimens, dimens);
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getShapeDrawable(tintColor));
                stateListDrawable.addState(new int[]{}, getShapeDrawable(Color.TRANSPARENT));

                textView.setCompoundDrawables(stateListDrawable, null, null, null);
            }
        }
    }

    /**
     * Builds a 4 dp rounded square; setCompoundDrawables draws using these bounds, not the
     * intrinsic size.
     */
    private PaintDrawable getShapeDrawable(int color) {
        PaintDrawable paintDrawable = new PaintDrawable(color);
        int dimens = UiUtils.dp2Px(4);
        paintDrawable.setIntrinsicHeight(dimens);
        paintDrawable.setIntrinsicWidth(dimens);
        paintDrawable.setBounds(0, 2, dimens, dimens);
        paintDrawable.setCornerRadius(2f);
        return paintDrawable;
    }

    @Override
    public void onSessionStateChange(SessionManager sessionManager, SessionManager.State state) {
        if(state == SessionManager.State.SignedIn) {
            mImageViewSignIn.setVisibility(View.VISIBLE);
            // Clears the previous picture before ImageBoss loads the current one.
            mImageViewSignIn.setImageBitmap(null);
            mProgressBarSignIn.setVisibility(View.GONE);

            String name = sessionManager.getLoggedInName();
            // Shortens a multi-word name to its first words plus the last word's initial, e.g.
            // "First Middle Last" becomes "First Middle L."; single-word names are kept whole.
            if(!TextUtils.isEmpty(name)) {
                String[] names = name.split(" ");
                if(names != null && names.length > 1) {
                    name = "";
                    for(int i = 0; i < names.length - 1; i++) {
                        name = name.concat(String.format("%s ", names[i]));
                    }
                    name = name.concat(String.format("%s.", names[names.length - 1].substring(0, names[names.length - 1].length() == 0 ? 0 : 1)));
                }
            }
            mTextViewSignIn.setText(name);
            ImageBoss.setRoundedImage(SessionManager.getInstance().getLoggedInProfilePictureUrl(), mImageViewSignIn, null);
        } else if(state == SessionManager.State.Loading) {
            mImageViewSignIn.setVisibility(View.GONE);
            mProgressBarSignIn.setVisibility(View.VISIBLE);
            mTextViewSignIn.setText(R.string.loading);
        } else {
            // Any other state restores the default icon and the sign-in label.
            mImageViewSignIn.setVisibility(View.VISIBLE);
            mImageViewSignIn.setImageResource(R.drawable.menu_profile);
            mProgressBarSignIn.setVisibility(View.GONE);
            mTextViewSignIn.setText(R.string.signin);
        }
    }

    public void setUnderlineWidth(int width) {
        mUnderlineWidth = width;
    }

    public interface OnMenuOpeningProgressListener {
        public void onMenuOpeningProgress(boolean opening, float percent);
    }
    private OnMenuOpeningProgressListener mOnMenuOpeningProgressListener;

    public OnMenuOpeningProgressListener getOnMenuOpeningProgressListener() {
        return mOnMenuOpeningProgressListener;
    }

    public void setOnMenuOpeningProgressListener(OnMenuOpeningProgressListener onMenuOpeningProgressListener) {
        mOnMenuOpeningProgressListener = onMenuOpeningProgressListener;
    }

    /**
     * A click is accepted only when the listener returns true; then the selection changes, the
     * menu closes and the interstitial check runs.
     */
    public void onMenuClicked(int position, int top) {
        if(mMenuDisabled) {
            mOnMenuClickedListener.onMenuClicked(-1, 0);
            closeMenu();
        } else {
            String menuItemText;
            // -1 stands for the first full-list item, so the listener gets index 0 and the
            // selection resets to shown index 0.
            if(position != -1) {
                menuItemText = mMenuItems.get(position);
            } else {
                position = 0;
                menuItemText = mOrigMenuItems.get(position);
            }
            // Maps shown labels back to full-list indexes, e.g. full [A,B,C], shown [B,C]: shown
            // index 1 is C, which gives 2; with duplicate labels the first match wins.
            int origPosition = mOrigMenuItems.indexOf(menuItemText);
            if (mOnMenuClickedListener.onMenuClicked(origPosition, top)) {
                mSelectedPosition = position;
                mSelectedPositionChanged = true;

                closeMenu();


                InterstitialAdsManager.showInterstitialOnTagChange(mOnMenuClickedListener.getContext());
            }
        }
    }
}
