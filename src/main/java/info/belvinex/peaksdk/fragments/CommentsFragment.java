/*
 * Shows the comments for the parent fragment's article in a panel that the user can pull down to
 * dismiss. On attach it takes an anchor view, a background view and the article from a parent that
 * implements CommentsParentFragment. onCreateView then moves the pointer triangle toward the
 * anchor, starts an engagements request whose result fills the RecyclerView, and installs a touch
 * listener. Vertical drags move the container and stretch the triangle. On release,
 * onContainerDragEnded either slides the panel away and tells the parent it closed, or springs
 * everything back. The engagement list is shared between the request callback and the adapter.
 */
package info.belvinex.peaksdk.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.abs.PeakFragment;
import info.belvinex.peaksdk.logic.ImageBoss;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.Attribute;
import info.belvinex.peaksdk.model.Engagement;
import info.belvinex.peaksdk.requests.AbsBelvinexRequest;
import info.belvinex.peaksdk.requests.GetEngagementsRequest;
import info.belvinex.peaksdk.requests.OnResultListener;
import info.belvinex.peaksdk.requests.BelvinexError;

import java.util.List;

/**
 * Comments android view
 */

public class CommentsFragment extends PeakFragment {
    private ViewGroup mCommentsContainer;
    private RecyclerView mRecyclerView;
    private CommentsAdapter mAdapter;
    private View mViewTriangle;
    /**
     * Set once a downward move passes the touch slop and cleared on up or cancel; only while it is
     * true do moves translate the container.
     */
    private boolean mDragging = false;
    /**
     * Y of the last ACTION_DOWN in the root view's coordinates; every move offset is measured from
     * it.
     */
    private float mInitialTouchY;
    private int mTriangleOriginalHeight;
    /**
     * Null until the request answers; the adapter treats null as an empty list.
     */
    private List<Engagement> mEngagements;
    private float mTouchSlop;
    private View mAnchor;
    private View mBackground;
    private CommentsParentFragment mCommentsParentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Per-device distance in pixels a finger may move before it counts as a drag, so taps and
        // small jitters do not start moving the panel.
        mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.comments, container, false);

        mCommentsContainer = v.findViewById(R.id.comments_container);

        mViewTriangle = v.findViewById(R.id.triangle);
        mTriangleOriginalHeight = mViewTriangle.getLayoutParams().height;

        // Returns true for ACTION_DOWN and ACTION_MOVE so the root keeps receiving the gesture;
        // every other action returns false, and up or cancel also end the drag.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retValue = true;
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mInitialTouchY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    float diff = event.getY() - mInitialTouchY;
                    // Only a downward pull beyond the slop starts a drag; once started, later
                    // moves, including upward ones, keep being applied until release.
                    if (diff > mTouchSlop && !mDragging) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        // The division is done on ints, so a 1005 px container gives 100; past
                        // this distance the panel follows the finger directly.
                        float hardDiff = mCommentsContainer.getHeight() / 10;

                        if (diff <= hardDiff) {
                            // Damps small pulls and grows steeply near hardDiff, up to hardDiff
                            // itself, where the raw finger offset below takes over. With hardDiff
                            // 100, a 50 px pull becomes 50 / (0.45 * 50) ≈ 2.2, a 90 px pull
                            // becomes 90 / (0.45 * 10) = 20 and a 99 or 100 px pull becomes 100.
                            diff = (float) Math.min(hardDiff, diff / (0.45 * (hardDiff - diff)));
                            if (mBackground != null) mBackground.setTranslationY(diff / 10);
                            // Stretches the triangle by the damped pull: with a 20 px triangle and
                            // diff 10, the target is 30, the scale 1.5 and the shift 5 px, which
                            // offsets the centre-pivoted scale so the top edge stays in place.
                            int triangleHeight = mViewTriangle.getHeight();
                            int targetHeight = (int) (triangleHeight + diff);
                            float scale = (float) targetHeight / triangleHeight;
                            mViewTriangle.setTranslationY((targetHeight - triangleHeight) / 2f);
                            mViewTriangle.setScaleY(scale);
                            mViewTriangle.setScaleX(1);
                        } else {
                            // Past hardDiff the background returns to rest and the triangle
                            // shrinks to nothing over 100 ms.
                            if (mBackground != null) mBackground.setTranslationY(0);
                            mViewTriangle.setTranslationY(0);
                            mViewTriangle.animate().scaleY(0).scaleX(0).setDuration(100);
                        }
                        mCommentsContainer.setTranslationY(diff);
                    }
                } else {
                    if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP) {
                        mDragging = false;
                        // Runs on every release, including a tap that never dragged; then the
                        // translation is 0 and the panel springs back.
                        onContainerDragEnded();
                    }
                    retValue = false;
                }
                return retValue;
            }
        });

        // Set only when the parent supplies an anchor. Uses the on-screen offset between anchor
        // and triangle: with the anchor at x 300, 100 px wide, and a 20 px triangle at x 0,
        // leftMargin becomes 50 + 300 - 20 = 330, and topMargin is the vertical offset plus the
        // triangle's height. The layout params are changed in place.
        if (mAnchor != null) {
            int[] anchorLocation = new int[2];
            int[] triangleLocation = new int[2];

            mAnchor.getLocationOnScreen(anchorLocation);
            mViewTriangle.getLocationOnScreen(triangleLocation);

            float diffX = anchorLocation[0] - triangleLocation[0];
            float diffY = anchorLocation[1] - triangleLocation[1];

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mViewTriangle.getLayoutParams();
            lp.topMargin = (int) diffY + mViewTriangle.getHeight();
            lp.leftMargin = (int) (mAnchor.getWidth() / 2 + diffX) - mViewTriangle.getWidth();

        }

        if (mCommentsParentFragment != null) {
            // Asks for engagements of one fixed type for the parent's article; with no parent
            // implementing the interface, no request is made and the list stays empty.
            final GetEngagementsRequest getEngagementsRequest = new GetEngagementsRequest(mCommentsParentFragment.getArticle(), "eBaumsWorld_Comment");
            getEngagementsRequest.setOnResultListener(new OnResultListener<List<Engagement>>() {
                @Override
                public void onResult(AbsBelvinexRequest<List<Engagement>> request, List<Engagement> engagements, BelvinexError error) {
                    // Replaces the whole list and redraws every row; a null result shows no rows.
                    CommentsFragment.this.mEngagements = engagements;
                    CommentsFragment.this.mAdapter.notifyDataSetChanged();
                }
            });
            getEngagementsRequest.execute();
        }

        this.mRecyclerView = v.findViewById(R.id.comments_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new CommentsAdapter();
        this.mRecyclerView.setAdapter(mAdapter);

        return v;
    }

    private void onContainerDragEnded() {
        // A release at or beyond a quarter of the container height (250 px for a 1000 px panel)
        // slides the panel down by its full height, and the parent is told once the animation
        // ends. A shorter pull returns it to 0 and restores the triangle's full size.
        if (mCommentsContainer.getTranslationY() >= mCommentsContainer.getHeight() / 4f) {
            mCommentsContainer.animate().translationY(mCommentsContainer.getHeight()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (mCommentsParentFragment != null) {
                        mCommentsParentFragment.fragmentClosed(CommentsFragment.this);
                    }

                }
            });
        } else {
            mCommentsContainer.animate().translationY(0);
            mViewTriangle.animate().scaleY(1).scaleX(1).translationY(0).setDuration(100);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach runs before onCreateView, so these fields are ready when the view is built. If
        // the parent does not implement CommentsParentFragment, anchor, background and parent stay
        // null and their features are skipped.
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof CommentsFragment.CommentsParentFragment) {
            mAnchor = ((CommentsFragment.CommentsParentFragment) parent).getAnchor();
            mBackground = ((CommentsFragment.CommentsParentFragment) parent).getBackground();
            mCommentsParentFragment = ((CommentsFragment.CommentsParentFragment) parent);
        }
    }

    /**
     * Rows read mEngagements directly, so the list should only change together with a notify call.
     */
    private class CommentsAdapter extends RecyclerView.Adapter<CommentsHolder> {
        @Override
        public CommentsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CommentsHolder holder, int position) {
            Engagement engagement = mEngagements.get(position);
            holder.authorText.setText(engagement.getIdentityName());
            ImageBoss.setRoundedImage(engagement.getIdentityImageUrl(), holder.authorImage, null);
            // Cleared first because holders are reused; an engagement with no comment-text
            // attribute leaves the row blank, and with several the last one wins.
            holder.commentText.setText("");
            for (Attribute attribute : engagement.getAttributes()) {
                if (attribute.getName().equals("Engagement_CommentText")) {
                    holder.commentText.setText(attribute.getValue());
                }
            }
        }

        @Override
        public int getItemCount() {
            return mEngagements == null ? 0 : mEngagements.size();
        }
    }

    /**
     * Looks up each row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    private class CommentsHolder extends RecyclerView.ViewHolder {
        private View container;
        private ImageView authorImage;
        private TextView authorText;
        private TextView commentText;
        private TextView dateText;
        private ImageView likeImage;
        private TextView likeText;

        public CommentsHolder(View itemView) {
            super(itemView);
            this.container = itemView;
            this.authorImage = itemView.findViewById(R.id.comments_author_image);
            this.authorText = itemView.findViewById(R.id.comments_author_text);
            this.commentText = itemView.findViewById(R.id.comments_comment_text);
            this.dateText = itemView.findViewById(R.id.comments_date_text);
            this.likeImage = itemView.findViewById(R.id.comments_like_image);
            this.likeText = itemView.findViewById(R.id.comments_like_count);
        }
    }

    /**
     * Contract a hosting parent fragment implements: it supplies the article and the views the
     * pull gesture positions and moves, and is called with fragmentClosed once the dismiss
     * animation finishes.
     */
    public interface CommentsParentFragment {
        void fragmentClosed(CommentsFragment commentsFragment);

        View getAnchor();

        View getBackground();

        Article getArticle();
    }
}
