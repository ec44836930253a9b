/*
 * Sends a request through the shared Volley queue from PeakSdk and reports the outcome to
 * mOnResultListener. execute builds a retry policy and an anonymous Volley request that parses raw
 * bytes with this object's parse and maps its method and priority onto Volley's. The listener then
 * receives either the parsed result from deliverResponse or, through onErrorResponse, a
 * BelvinexError. cancel has an effect only once execute has created the Volley request.
 */
package info.belvinex.peaksdk.requests;

import android.util.Log;

import info.belvinex.peaksdk.logic.PeakSdk;
import info.belvinex.volley.NetworkResponse;
import info.belvinex.volley.Request;
import info.belvinex.volley.Response;
import info.belvinex.volley.RetryPolicy;
import info.belvinex.volley.VolleyError;

abstract class VolleyBelvinexRequest<T> extends AbsBelvinexRequest<T> implements Response.ErrorListener {

    /**
     * Created by execute and null until then, which cancel checks for.
     */
    private Request<T> mVolleyRequest;
    /**
     * Counts calls to the retry policy's retry method; once it exceeds getCurrentRetryCount the
     * error is rethrown.
     */
    private int mCurrentRetryCount = 0;
    private int mCurrentTimeoutMs = 0;
    private float mBackoffMultiplier = 1.0f;

    VolleyBelvinexRequest(final String url) {
        super(url);
    }

    @Override
    public void execute() {

        // Each attempt uses a fixed 25000 ms timeout. retry raises the count before testing it, so
        // the first and second calls return and the third throws: the request is tried at most
        // three times, and the third failure ends it with that error.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 25000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 2;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                mCurrentRetryCount++;
                mCurrentTimeoutMs += (mCurrentTimeoutMs * mBackoffMultiplier);
                if (mCurrentRetryCount > getCurrentRetryCount()) throw error;
            }
        };

        mVolleyRequest = new Request<T>(getVolleyMethod(getMethod()), getUrl(), this) {

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                // A null parse result becomes an error response, which Volley routes to
                // onErrorResponse, so deliverResponse only ever sees a non-null parsed value.
                final T parsed = VolleyBelvinexRequest.this.parse(response.data);
                return parsed == null
                        ? Response.error(new VolleyError("Parse has returned null"))
                        : Response.success(parsed, getCacheEntry());
            }

            @Override
            protected void deliverResponse(T response) {
                // Results that arrive after cancel are dropped, so the listener is not called for
                // a cancelled request.
                if (mOnResultListener != null && !mVolleyRequest.isCanceled()) {
                    mOnResultListener.onResult(VolleyBelvinexRequest.this, response, null);
                }
            }

            @Override
            public Request.Priority getPriority() {

                // Maps this request's priority onto Volley's; any other value, including null,
                // falls back to Volley's default priority.
                if (VolleyBelvinexRequest.this.getPriority() == AbsBelvinexRequest.Priority.LOW) {
                    return Request.Priority.LOW;
                } else if (VolleyBelvinexRequest.this.getPriority() == AbsBelvinexRequest.Priority.NORMAL) {
                    return Request.Priority.NORMAL;
                } else if (VolleyBelvinexRequest.this.getPriority() == AbsBelvinexRequest.Priority.HIGH) {
                    return Request.Priority.HIGH;
                }

                return super.getPriority();

            }
        };

        // The policy is attached before the request goes into the queue, so every network attempt
        // uses it.
        mVolleyRequest.setRetryPolicy(policy);
        Log.d(getClass().getName(), "VolleyBelvinexRequest sending request - " + getUrl());
        PeakSdk.getNetwork().getQueue().add(mVolleyRequest);

    }

    @Override
    public void cancel() {
        // A request that was never executed has no Volley request yet, and nothing to cancel.
        if (mVolleyRequest != null) mVolleyRequest.cancel();
    }

    /**
     * Methods other than GET, POST and DELETE map to DEPRECATED_GET_OR_POST (-1).
     */
    private int getVolleyMethod(final Method method) {
        return method == Method.GET
                ? Request.Method.GET
                : method == Method.POST
                ? Request.Method.POST
                : method == Method.DELETE
                ? Request.Method.DELETE
                : Request.Method.DEPRECATED_GET_OR_POST;
    }

    @Override
    public void onErrorResponse(final VolleyError volleyError) {

        // Registered as the error listener in the Request constructor. Success passes (this,
        // result, null) and failure passes (this, null, error), so the listener tells them apart
        // by which argument is null.
        if (mOnResultListener != null && !mVolleyRequest.isCanceled()) {
            mOnResultListener.onResult(this, null, new BelvinexError(volleyError));
        }

    }

}
