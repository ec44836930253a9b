/*
 * Names the full, half and third screen suffix type values as constants.
 */
package info.belvinex.peaksdk.model;

public interface AttributeValue {
    String ARTICLE_SUFFIX_TYPE_FULL = "FullScreen";

    String ARTICLE_SUFFIX_TYPE_HALF = "HalfScreen";

    String ARTICLE_SUFFIX_TYPE_THIRD = "ThirdScreen";
}
