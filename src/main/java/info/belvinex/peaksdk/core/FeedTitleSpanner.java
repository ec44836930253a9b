package info.belvinex.peaksdk.core;

import android.content.Context;
import android.text.Spanned;

import info.belvinex.peaksdk.model.Article;

/**
 * An interface that can be implemented if you want to supply your own
 * title span.
 */
public interface FeedTitleSpanner {
    /**
     * Returns the styled feed title for one article. tripletsMode is passed through so
     * implementations can format differently.
     */
    Spanned getTitle(Context context, Article article, boolean tripletsMode);
}
