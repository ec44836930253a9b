/*
 * Fetches "Article/GetArticlesAndInit" and parses the UTF-8 JSON reply with Gson into an
 * ArticlesAndConfiguration. The constructor installs its own listener straight on IMPL. The
 * overridden setOnResultListener stores the caller's listener in mWrappedOnResultListener instead
 * of replacing the installed one. On each result the installed listener first forwards to the
 * caller. Then, while the config has not recorded a reported user identity, it starts an
 * UpdateUserIdentityRequest whose success sets that flag.
 */
package info.belvinex.peaksdk.requests;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import info.belvinex.peaksdk.logic.PeakSdk;
import info.belvinex.peaksdk.model.ArticlesAndConfiguration;
import info.belvinex.peaksdk.model.PAResult;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class GetArticlesAndInitRequest extends BelvinexRequest<ArticlesAndConfiguration> {
    public GetArticlesAndInitRequest() {
        super("Article/GetArticlesAndInit");

        // Assigned to the field directly, because setOnResultListener is overridden below to fill
        // the wrapped slot instead.
        IMPL.mOnResultListener = new OnResultListener<ArticlesAndConfiguration>() {
            @Override
            public void onResult(AbsBelvinexRequest<ArticlesAndConfiguration> request, ArticlesAndConfiguration result, BelvinexError error) {
                // The caller sees every result, whether or not it carries an error, and may have
                // set no listener at all.
                if (mWrappedOnResultListener != null) {
                    mWrappedOnResultListener.onResult(request, result, error);
                }

                // report user identity if needed
                if (!PeakSdk.getConfig().hasReportedUserIdentity()) {
                    // Each result that arrives before the flag is set starts another identity
                    // update, whatever the outcome of the article fetch.
                    UpdateUserIdentityRequest updateUserIdentityRequest = new UpdateUserIdentityRequest();
                    updateUserIdentityRequest.setOnResultListener(new OnResultListener<PAResult>() {
                        @Override
                        public void onResult(AbsBelvinexRequest<PAResult> request, PAResult result, BelvinexError error) {
                            // Only a parsed successful result sets the flag; a failure or a null
                            // result leaves it unset, so the next result tries again.
                            if (result != null && result.isSuccess()) {
                                PeakSdk.getConfig().setReportedUserIdentity(true);
                            }
                        }
                    });
                    updateUserIdentityRequest.execute();
                }
            }
        };
    }

    public void setSortMode(int mode) {
        addParam("sortMode", String.valueOf(mode));
    }

    public void setPageNumber(int pageNumber) {
        addParam("pageNumber", String.valueOf(pageNumber));
    }

    /**
     * Takes sortMode first, while GetArticlesRequest's constructors take pageNumber first.
     */
    public static GetArticlesAndInitRequest instantiate(int sortMode, int pageNumber) {
        GetArticlesAndInitRequest r = new GetArticlesAndInitRequest();
        r.setPageNumber(pageNumber);
        r.setSortMode(sortMode);

        return r;
    }

    @Override
    protected ArticlesAndConfiguration parse(byte[] input) {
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

        return retVal;
    }

    /**
     * Caller's listener; the installed listener calls it on each result.
     */
    private OnResultListener<ArticlesAndConfiguration> mWrappedOnResultListener;
    @Override
    public void setOnResultListener(OnResultListener<ArticlesAndConfiguration> onResultListener) {
        mWrappedOnResultListener = onResultListener;
    }
}
