/*
 * Exception for request failures that carries a numeric category taken from its cause. Only the
 * constructors that take a Throwable classify it, by mapping Volley error types to the CODE_
 * constants; the other constructors keep CODE_UNKNOWN.
 */
package info.belvinex.peaksdk.requests;

import info.belvinex.volley.AuthFailureError;
import info.belvinex.volley.NetworkError;
import info.belvinex.volley.NoConnectionError;
import info.belvinex.volley.ParseError;
import info.belvinex.volley.ServerError;
import info.belvinex.volley.TimeoutError;

public class BelvinexError extends Exception {
    public static final int CODE_UNKNOWN = 100;
    public static final int CODE_AUTH = 600;
    public static final int CODE_PARSE_ERROR = 200;
    public static final int CODE_TIMEOUT = 300;
    public static final int CODE_SERVER_ERROR = 1000;
    public static final int CODE_NETWORK_ERROR = 2000;
    public static final int CODE_NO_CONNECTION = 10000;

    /**
     * Defaults to CODE_UNKNOWN and stays there when no listed Volley type matches the cause.
     */
    public int mInternalCode = CODE_UNKNOWN;

    public BelvinexError() {}
    public BelvinexError(String detailMessage) { super(detailMessage); }
    public BelvinexError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        resolveInternalCode(throwable);
    }
    public BelvinexError(Throwable throwable) {
        super(throwable);
        resolveInternalCode(throwable);
    }

    /**
     * Checks run from top to bottom and the first match wins, so NoConnectionError is tested
     * before NetworkError. A null or unlisted cause fails every instanceof test and leaves the
     * code unchanged.
     */
    private void resolveInternalCode(Throwable throwable) {
        if (throwable instanceof NoConnectionError) {
            mInternalCode = CODE_NO_CONNECTION;
        } else if (throwable instanceof AuthFailureError) {
            mInternalCode = CODE_AUTH;
        } else if (throwable instanceof ParseError) {
            mInternalCode = CODE_PARSE_ERROR;
        } else if (throwable instanceof TimeoutError) {
            mInternalCode = CODE_TIMEOUT;
        } else if (throwable instanceof ServerError) {
            mInternalCode = CODE_SERVER_ERROR;
        } else if (throwable instanceof NetworkError) {
            mInternalCode = CODE_NETWORK_ERROR;
        }
    }

    public int getInternalCode() {
        return mInternalCode;
    }
}
