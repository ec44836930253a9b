/*
 * Drives the app's request classes synchronously for tests. run ensures the harness server and
 * attaches a listener that copies the result and error into an Outcome. It then calls execute and
 * idles the main looper until the listener has set done. serverConfigurations is built on run and
 * hands its list to feedMenuOf, while urlOf reads the URL without sending anything.
 */
package info.belvinex.peaksdk.requests;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.AppHarness;
import info.belvinex.peaksdk.model.Configuration;
import info.belvinex.peaksdk.util.FeedMenuStructure;

/** Runs the app's own requests through PeakSdk's Volley queue against the content server (tests only). */
public final class RequestSupport {
    private RequestSupport() {
    }

    /** What the request's OnResultListener was handed. */
    public static final class Outcome<T> {
        /**
         * The fields are volatile so that values written by the listener are visible to the
         * Callable that polls done.
         */
        public volatile T result;
        public volatile BelvinexError error;
        volatile boolean done;
    }

    /** Executes the request and idles the main looper until its listener has been called. */
    public static <T> Outcome<T> run(AbsBelvinexRequest<T> request) {
        AppHarness.server();
        final Outcome<T> outcome = new Outcome<>();
        request.setOnResultListener(new OnResultListener<T>() {
            @Override
            public void onResult(AbsBelvinexRequest<T> r, T result, BelvinexError error) {
                outcome.result = result;
                outcome.error = error;
                outcome.done = true;
            }
        });
        request.execute();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls done rather than checking result for null: a failed request leaves result
                // null but still sets done, so errors end the wait too.
                return outcome.done;
            }
        });
        return outcome;
    }

    /** The URL execute() hands to Volley. */
    public static String urlOf(BelvinexRequest<?> request) {
        return request.IMPL.getUrl();
    }

    /** The server's configuration list as GetArticlesAndInitRequest reads it for the app. */
    public static List<Configuration> serverConfigurations() {
        return run(GetArticlesAndInitRequest.instantiate(0, 1)).result.getConfigurations();
    }

    /** The FeedMenuStructure entry's value parsed as SdkMainActivity.parseFeedMenu does (a plain Gson). */
    public static FeedMenuStructure feedMenuOf(List<Configuration> configurations) {
        FeedMenuStructure menu = null;
        for (Configuration c : configurations) {
            // If several entries share this type name the last one wins; with no such entry the
            // method returns null.
            if (c.getTypeName().equals("FeedMenuStructure")) {
                menu = new Gson().fromJson(c.getValue(), FeedMenuStructure.class);
            }
        }
        return menu;
    }
}
