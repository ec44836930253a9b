/*
 * Base for a request that holds a URL, query parameters, an HTTP method, a priority, an optional
 * POST body and a result listener, and leaves cancel, execute and parse to subclasses. Parameters
 * gathered through addParam reach the URL in getUrl only when the method is GET; for POST and
 * DELETE the URL is returned as given. Parameters are kept in a HashMap, so re-adding a key
 * replaces its value and their order is not fixed.
 */
package info.belvinex.peaksdk.requests;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsBelvinexRequest<T> {
    private final Map<String, String> mQueryParams;

    public enum Method { GET, POST, DELETE };

    public enum Priority { HIGH, NORMAL, LOW };

    private final String mUrl;
    protected OnResultListener<T> mOnResultListener;
    /**
     * Starts null; no default priority is set here.
     */
    private Priority mPriority;
    private Method mMethod = Method.GET;
    private byte [] mPostPayload = null;

    protected AbsBelvinexRequest(String url) {
        mUrl = url;
        mQueryParams = new HashMap<>();
    }


    /**
     * An existing key is overwritten, which lets setters re-add the same parameter to change its
     * value.
     */
    protected void addParam(String key, String value) {
        mQueryParams.put(key, value);
    }

    protected Map<String, String> getQueryParams() { return mQueryParams; }

    public abstract void cancel();
    public abstract void execute();

    public OnResultListener<T> getOnResultListener() {
        return mOnResultListener;
    }

    public void setOnResultListener(OnResultListener<T> onResultListener) {
        mOnResultListener = onResultListener;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    public Method getMethod() {
        return mMethod;
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    protected byte[] getPostPayload() {
        return mPostPayload;
    }

    protected void setPostPayload(byte[] postPayload) {
        this.mPostPayload = postPayload;
    }

    protected abstract T parse(byte[] input);

    /**
     * Example: a GET on a base URL with pageNumber=2 and sortMode=0 yields that URL with both
     * appended as an encoded query, in HashMap key order. With any other method the parameters are
     * left out of the URL.
     */
    protected String getUrl() {
        String url;
        if (mMethod == Method.GET) {
            Uri.Builder builder = Uri.parse(mUrl).buildUpon();
            for(String k : mQueryParams.keySet()) {
                builder.appendQueryParameter(k, mQueryParams.get(k));
            }
            url = builder.build().toString();

        } else {
            url = mUrl;
        }
        return url;
    }

    public String getQueryParam(String param) {
        return mQueryParams.get(param);
    }

    /**
     * Scans every key and returns the value of the first key equal to param when case is ignored.
     * Null keys are skipped, and null is returned when nothing matches. If two keys differ only in
     * case, which one wins depends on HashMap iteration order.
     */
    public String getQueryParamCaseInsensitive(String param) {
        String retVal = null;
        for (String k : mQueryParams.keySet()) {
            if (k != null) {
                if (k.equalsIgnoreCase(param)) {
                    retVal = mQueryParams.get(k);
                    break;
                }
            }
        }
        return retVal;
    }
}
