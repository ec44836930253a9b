/*
 * Wraps an Article as an Article-typed item; it adds no fields, so its parcel layout is exactly
 * the base one.
 */
package info.belvinex.peaksdk.fragments.wrappers;

import android.os.Parcel;

import info.belvinex.peaksdk.model.Article;

public class WrappedArticle extends ItemWrapper<Article>{


    protected WrappedArticle(Parcel in) {
        super(in);
    }

    /**
     * A ClassLoaderCreator is used, but both overloads ignore any supplied loader and rebuild
     * through the same constructor.
     */
    public static final Creator<WrappedArticle> CREATOR = new ClassLoaderCreator<WrappedArticle>() {
        @Override
        public WrappedArticle createFromParcel(Parcel source, ClassLoader loader) {

            return new WrappedArticle(source);
        }

        @Override
        public WrappedArticle createFromParcel(Parcel source) {
            return new WrappedArticle(source);
        }

        @Override
        public WrappedArticle[] newArray(int size) {
            return new WrappedArticle[size];
        }
    };

    public WrappedArticle(Article article) {
        super(article);
        // The feed fragment checks this tag before it casts an item to WrappedArticle and before
        // it forwards clicks.
        setItemType(ItemType.Article);
    }


}
