/*
 * Merges headers for each Volley request in three layers before HurlStack sends it: stored
 * defaults first, then the request's own, then the additional headers, with later layers replacing
 * earlier ones by name.
 */
package info.belvinex.peaksdk.volley;

import info.belvinex.volley.AuthFailureError;
import info.belvinex.volley.Request;
import info.belvinex.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * HurlStack that adds a fixed set of headers to every request; a request's own or cache headers
 * of the same name win.
 */
public class CustomHeadersHurlStack extends HurlStack {

    private Map<String, String> mHeaders = new HashMap<>();

    public void setHeaders(Map<String, String> headers) {
        // Copied, so later changes to the caller's map do not affect requests.
        mHeaders = new HashMap<>(headers);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // A fresh map per call keeps mHeaders unchanged by the merge.
        Map<String, String> headers = new HashMap<>(mHeaders);
        headers.putAll(request.getHeaders());
        headers.putAll(additionalHeaders);
        return super.performRequest(request, headers);
    }
}
