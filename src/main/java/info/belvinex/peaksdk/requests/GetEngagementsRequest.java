/*
 * Fetches the engagements of one type for an article from "Engagement/GetEngagements", sending the
 * article id and the type name as parameters. parse streams a top-level JSON array and decodes
 * each element into an Engagement with Gson.
 */
package info.belvinex.peaksdk.requests;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.Engagement;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GetEngagementsRequest extends BelvinexRequest<List<Engagement>> {
    protected GetEngagementsRequest() {
        super("Engagement/GetEngagements");
    }

    /**
     * The article must be non-null, because its id is read here.
     */
    public GetEngagementsRequest(Article article, String engagementType) {
        this();
        addParam("articleId",String.valueOf(article.getId()));
        addParam("engagementTypeName", engagementType);
    }

    @Override
    protected List<Engagement> parse(byte[] input) {
        List<Engagement> retVal = null;

        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final Gson gson = gsonBuilder.create();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(input);

            JsonReader reader = new JsonReader(new InputStreamReader(bis, "UTF-8"));
            // Throws unless the reply's top level is an array; the catch then returns null. An
            // empty array gives an empty list.
            reader.beginArray();
            retVal = new ArrayList<>();
            while (reader.hasNext()) {
                // Gson reads exactly one element from the shared reader, which leaves it at the
                // next element for hasNext.
                Engagement engagement = gson.fromJson(reader, Engagement.class);
                retVal.add(engagement);
            }
            reader.endArray();
            reader.close();
        } catch (Exception e) {
            Log.e(getClass().getName(), "exception caught during parse", e);
            // A list cut short by a bad element is an error, not a result.
            retVal = null;
        }

        return retVal;
    }
}
