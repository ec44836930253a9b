package info.belvinex.peaksdk.model;

/**
 * Engagement types
 */
@SuppressWarnings("unused")
public interface EngagementType
{
    /**
     * Like article
     */
    String LIKE = "eBaumsWorld_Like";

    /**
     * Save article
     */
    String BOOKMARK = "eBaumsWorld_Bookmark";

    /**
     * Comment on article
     */
    String COMMENT = "eBaumsWorld_Comment";

    /**
     * View article
     */
    String VIEW = "eBaumsWorld_View";
}
