/*
 * Collects the attribute type names as string constants. Interface fields are implicitly public,
 * static and final, so they are read as AttributeType.X.
 */
package info.belvinex.peaksdk.model;

public interface AttributeType {
    String ARTICLE_WEB_URL = "Article_WebUrl";

    String ARTICLE_MINIFIED_IMAGE = "Article_MinifiedImage";

    String ARTICLE_IMAGE = "Article_Image";

    String ARTICLE_RECOMMENDED = "Article_Recommended";

    String ARTICLE_SORT_VALUE = "Article_SortValue";

    String ARTICLE_BACKGROUND_IMAGE_URL = "Article_BackgroundImageUrl";

    /**
     * The key ends in "Url" although the constant name does not.
     */
    String ARTICLE_BACKGROUND_VIDEO = "Article_BackgroundVideoUrl";

    String ARTICLE_VIDEO = "Article_Video";

    /**
     * The image size keys are not prefixed with Article.
     */
    String IMAGE_WIDTH = "Image_Width";

    String IMAGE_HEIGHT = "Image_Height";

    String ARTICLE_TITLE = "Article_TitleText";

    String ARTICLE_SUB_TITLE = "Article_SubTitleText";

    String ARTICLE_DATE_MODIFIED = "Article_DateModified";

    String ARTICLE_DATE_CREATED = "Article_DateCreated";

    String ARTICLE_TYPE = "Article_Type";

    /**
     * The key is "Article_TypeAd", and the sponsored constant below maps to
     * "Article_TypePromoted".
     */
    String ARTICLE_AD = "Article_TypeAd";

    String ARTICLE_SPONSORED = "Article_TypePromoted";

    String ARTICLE_TAG = "Article_Tag";

    String ARTICLE_EDITION_LABEL = "Article_EditionLabel";

    String ARTICLE_PAGE_ID = "Article_PageId";

    String ARTICLE_PARALLAX_CONTENT_ITEM = "Article_ParallaxContentItem";
}
