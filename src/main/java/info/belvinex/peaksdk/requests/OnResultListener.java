/*
 * Callback that receives the finished request together with its parsed result and an error value.
 */
package info.belvinex.peaksdk.requests;

public interface OnResultListener<T> {
    void onResult(AbsBelvinexRequest<T> request, T result, BelvinexError error);
}
