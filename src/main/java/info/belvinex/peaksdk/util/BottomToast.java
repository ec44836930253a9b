/*
 * Shows and hides a fixed offline message as a full-width view pinned to the bottom of a host
 * RelativeLayout. One TextView is built up front and added or removed on demand, and isShowing()
 * reads its parent, so repeated show() calls never add it twice.
 */
package info.belvinex.peaksdk.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.belvinex.peaksdk.app.R;

/**
 * The offline banner: a strip of text along the bottom of the host layout while shown.
 */
public class BottomToast {

    private final RelativeLayout mHost;
    private final TextView mView;

    public BottomToast(Activity activity, RelativeLayout host) {
        mHost = host;
        mView = new TextView(activity);
        mView.setText(R.string.offline_message);
        mView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(0xCC000000);
        mView.setGravity(Gravity.CENTER);
        int padding = UiUtils.dp2Px(8);
        mView.setPadding(padding, padding, padding, padding);
    }

    public void show() {
        if (!isShowing()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mHost.addView(mView, lp);
        }
    }

    public void hide() {
        // ViewGroup.removeView ignores a view that is not its child, so hide() needs no
        // isShowing() check.
        mHost.removeView(mView);
    }

    public boolean isShowing() {
        return mView.getParent() == mHost;
    }
}
