/*
 * Another ArticleHolder subtype with nothing added beyond its distinct type.
 */
package info.belvinex.peaksdk.fragments.viewholders;

import android.view.View;

public class ThirdHolder extends ArticleHolder {
    public ThirdHolder(View itemView) {
        super(itemView);
    }
}
