/*
 * Fetches one page of articles. The constructors target "Article/GetArticles" or a subclass's path
 * and set the pageNumber and sortMode parameters; the setters overwrite them and getPageNumber
 * reads the page back. parse reads the JSON reply as an ArticlesAndConfiguration and returns only
 * its article list.
 */
package info.belvinex.peaksdk.requests;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.ArticlesAndConfiguration;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class GetArticlesRequest extends BelvinexRequest<List<Article>> {
    protected GetArticlesRequest() {
        super("Article/GetArticles");
    }

    protected GetArticlesRequest(String path, int pageNumber, int sortMode) {
        super(path);

        addParam("pageNumber", String.valueOf(pageNumber));
        addParam("sortMode", String.valueOf(sortMode));
    }

    public GetArticlesRequest(int pageNumber, int sortMode) {
        this();

        addParam("pageNumber", String.valueOf(pageNumber));
        addParam("sortMode", String.valueOf(sortMode));
    }

    public void setSortMode(int mode) {
        addParam("sortMode", String.valueOf(mode));
    }

    public void setPageNumber(int pageNumber) {
        addParam("pageNumber", String.valueOf(pageNumber));
    }

    /**
     * Example: "3" gives 3, while a missing value, "-1" or "abc" gives -1, because isDigitsOnly
     * rejects the minus sign. A digit string beyond int range passes the check and then makes
     * parseInt throw.
     */
    public int getPageNumber() {
        String v = getQueryParamCaseInsensitive("pageNumber");
        return v != null && TextUtils.isDigitsOnly(v) ? Integer.parseInt(v) : -1;
    }

    /**
     * Sets only the path, without page or sort parameters.
     */
    private GetArticlesRequest(String path) {
        super(path);
    }

    @Override
    protected List<Article> parse(byte[] input) {
        ArticlesAndConfiguration retVal = null;

        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final Gson gson = gsonBuilder.create();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(input);

            JsonReader reader = new JsonReader(new InputStreamReader(bis, "UTF-8"));
            retVal = gson.fromJson(reader, ArticlesAndConfiguration.class);
            reader.close();
        } catch (Exception e) {
            Log.e(getClass().getName(), "exception caught during parse", e);
        }

        // Parse failure gives null; otherwise the result is whatever getArticles holds.
        return retVal != null ? retVal.getArticles() : null;
    }
}
