/*
 * Ties one PeakPlayer to a list row. It loads a url, puts the player's view into the row's
 * playerContainer and keeps the row's imageView showing until playback is READY. On READY the
 * image is hidden and playback starts; on FINISHED the player seeks to 0 and plays again, so
 * videos loop. prepareToRecycle resets the crop margins and releases the player, and recycleTo
 * then loads a new url into that same player for another holder. When the container is a
 * FixedSizeFrameLayout, video size changes resize it to cover the imageView's area, cropping the
 * overflow with a negative margin.
 */
package info.belvinex.peaksdk.fragments.viewholders;

import android.content.Context;
import android.view.View;

import info.belvinex.peaksdk.util.PeakPlayer;
import info.belvinex.peaksdk.view.FixedSizeFrameLayout;

import org.pmw.tinylog.Logger;

public class VideoPlayerGlue implements PeakPlayer.OnStateChangedListener{
    private FixedSizeFrameLayout mAspectRatioFrameLayout;
    private PeakPlayer mPlayer;
    private ListHolder mListHolder;

    public VideoPlayerGlue(String videoUrl, ListHolder holder, Context context) {
        mListHolder = holder;
        mPlayer = PeakPlayer.Factory.newInstance(context, false);
        mPlayer.addOnStateChangedListener(this);
        mPlayer.load(videoUrl);
        holder.playerContainer.addView(mPlayer.getView());
        if (mListHolder instanceof ArticleHolder) ((ArticleHolder) mListHolder).imageView.setVisibility(View.VISIBLE);
        // Other container types leave the layout field null, so onVideoSizeChanged makes no size
        // changes.
        if (holder.playerContainer instanceof FixedSizeFrameLayout) {
            mAspectRatioFrameLayout = (FixedSizeFrameLayout) holder.playerContainer;
        }
    }

    public void recycleTo(String videoUrl, ListHolder holder, Context context) {
        mListHolder = holder;
        if (holder.playerContainer instanceof FixedSizeFrameLayout) {
            mAspectRatioFrameLayout = (FixedSizeFrameLayout) holder.playerContainer;
            // Clears offsets left by the previous video before the new one reports its size.
            mAspectRatioFrameLayout.setNegativeLeftMargin(0);
            mAspectRatioFrameLayout.setNegativeTopMargin(0);
        }
        mPlayer.load(videoUrl);
        holder.playerContainer.addView(mPlayer.getView());
        ((ArticleHolder) mListHolder).imageView.setVisibility(View.VISIBLE);
    }

    public void prepareToRecycle() {
        if (mAspectRatioFrameLayout != null) {
            mAspectRatioFrameLayout.setNegativeLeftMargin(0);
            mAspectRatioFrameLayout.setNegativeTopMargin(0);
        }
        mPlayer.release();
    }

    @Override
    public void onStateChanged(PeakPlayer player, PeakPlayer.State state) {
        Logger.debug("state = {}", state);
        if (state == PeakPlayer.State.READY) {
            // INVISIBLE, not GONE, keeps the image's width and height, which onVideoSizeChanged
            // reads as the target area.
            if (mListHolder instanceof ArticleHolder) ((ArticleHolder) mListHolder).imageView.setVisibility(View.INVISIBLE);
            player.play();
        } else if (state == PeakPlayer.State.FINISHED) {
            player.seekTo(0);
            player.play();
        }
    }

    @Override
    public void onVideoSizeChanged(PeakPlayer player, int width, int height, float pixelWidthAspectRatio) {

        float scale = 1;
        if (mAspectRatioFrameLayout != null) {
            float vw = ((ArticleHolder) mListHolder).imageView.getWidth();
            float vh = ((ArticleHolder) mListHolder).imageView.getHeight();

            float currentWidth = vw;
            float currentHeight = vh;

            float viewAspectRatio = vw / vh;
            float videoAspectRatio = (float) width / (float) height;
            float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;
            // Aspects within 1% count as matching and keep the view's size. A positive deformation
            // means the video is wider than the view, so height is fitted to width; otherwise
            // width is fitted to height.
            if (Math.abs(aspectDeformation) <= 0.01) {
            } else {
                if (aspectDeformation > 0) {
                    currentHeight = currentWidth / videoAspectRatio;
                } else {
                    currentWidth = currentHeight * videoAspectRatio;
                }
            }

            mAspectRatioFrameLayout.setNegativeLeftMargin(0);
            mAspectRatioFrameLayout.setNegativeTopMargin(0);

            // scale the video up so it fills the view, cropping the overflow on one axis
            if (currentHeight < vh) {
                // Example: view 400x300 and video 16:9 give a fitted height of 225, so scale=1.333.
                // Width becomes 533, and the left margin is (533-400)/2 = 66.
                scale = vh/currentHeight;
                int margin = (int) ((currentWidth * scale - vw)/2);
                mAspectRatioFrameLayout.setNegativeLeftMargin(margin);
                Logger.info("setting nleft margin to {}", margin);
            } else if (currentWidth < vw){
                scale = vw/currentWidth;
                int margin = (int) ((currentHeight * scale - vh)/2);
                mAspectRatioFrameLayout.setNegativeTopMargin(margin);
                Logger.info("setting ntop margin to {}", margin);
            } else {
                mAspectRatioFrameLayout.setNegativeLeftMargin(0);
                mAspectRatioFrameLayout.setNegativeTopMargin(0);
                Logger.info("setting margin to 0,0");
            }

            Logger.info("vieww={} viewh={} \nvideow={} videoh={} \ncurrentWidth={} currentHeight={} \nvideoAspect={} viewAspect={} aspectDeformation={} m={}",
                    vw, vh,
                    width, height,
                    currentWidth, currentHeight,
                    videoAspectRatio, viewAspectRatio,
                    aspectDeformation, scale);
            // The fitted size times scale covers the view on both axes; for example, 400x225
            // becomes 533x300.
            currentHeight *= scale;
            currentWidth *= scale;
            mAspectRatioFrameLayout.setSize((int) currentWidth, (int) currentHeight);
        }
    }

    @Override
    public void onEvent(PeakPlayer player, PeakPlayer.Event event) {

    }

    /**
     * Only the PLAYING state returns true; any other state returns false.
     */
    public boolean isPlaying() {
        return mPlayer.getState() == PeakPlayer.State.PLAYING;
    }

    public void play() {
        mPlayer.play();
    }

    public void pause() {
        mPlayer.pause();
    }
}
