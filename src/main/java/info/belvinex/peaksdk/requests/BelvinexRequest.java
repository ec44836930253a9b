/*
 * Request base that keeps all state and networking in an inner VolleyBelvinexRequest held in IMPL,
 * whose parse calls back into this object's parse. The constructors build the URL from PeakSdk's
 * configured base URL and a path. They then add common device and app parameters to every request.
 * Every accessor below forwards to IMPL, so subclasses read and write parameters, listener, method
 * and priority there. asBundle and fromBundle copy the parameters, priority, method and concrete
 * class into a Bundle and rebuild a request from it.
 */
package info.belvinex.peaksdk.requests;

import android.os.Bundle;
import android.text.TextUtils;

import info.belvinex.peaksdk.logic.PeakSdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public abstract class BelvinexRequest<T> extends AbsBelvinexRequest<T> {
    /**
     * Must exist before the first addParam, because addParam writes into it; that is why the
     * constructor creates it before adding the common parameters.
     */
    protected AbsBelvinexRequest<T> IMPL;

    public BelvinexRequest() {
        this(null, PeakSdk.getConfig().getBaseUrl());
    }
    public BelvinexRequest(String path) {
        // The path is joined to the base URL by plain concatenation, so any separator between them
        // must already be in one of the two.
        this(null, PeakSdk.getConfig().getBaseUrl().concat(path));
    }

    /**
     * The unused Void marker exists only to give this constructor a different signature from the
     * public String one.
     */
    private BelvinexRequest(Void marker, String url) {
        super(url);
        // The anonymous subclass routes parsing back to this object, so each concrete request
        // supplies parse while IMPL does the transport.
        IMPL = new VolleyBelvinexRequest<T>(url) {
            @Override
            protected T parse(byte[] input) {
                return BelvinexRequest.this.parse(input);
            }
        };

        final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The formatter's UTC zone is what keeps clientTimeUtc the same whatever the device's own
        // time zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        addParam("clientTimeUtc", sdf.format(c.getTime()));
        String deviceId = PeakSdk.getConfig().getDeviceId();
        addParam("deviceUniqueId", deviceId);
        addParam("osLanguage", PeakSdk.getConfig().getOperatingSystemLanguage());
        addParam("osVersion", PeakSdk.getConfig().getOperatingSystemVersion());
        addParam("platformTypeId", "1");
        addParam("providerId", PeakSdk.getConfig().getProviderId());
        addParam("deviceType", PeakSdk.getConfig().getDeviceType());
        addParam("appVersion", PeakSdk.getConfig().getAppVersion());
        String advertisingId = PeakSdk.getConfig().getAdvertisingId();
        // Added only when non-empty, so the server gets no advertisingId key at all, rather than
        // an empty value.
        if (!TextUtils.isEmpty(advertisingId)) {
            addParam("advertisingId", advertisingId);
        }
    }

    @Override
    public void addParam(String key, String value) {
        IMPL.addParam(key, value);
    }

    @Override
    protected Map<String, String> getQueryParams() {
        return IMPL.getQueryParams();
    }

    @Override
    public void cancel() {
        IMPL.cancel();
    }

    @Override
    public void execute() {
        IMPL.execute();
    }

    @Override
    public OnResultListener<T> getOnResultListener() {
        return IMPL.getOnResultListener();
    }

    @Override
    public void setOnResultListener(OnResultListener<T> onResultListener) {
        IMPL.setOnResultListener(onResultListener);
    }

    @Override
    public Priority getPriority() {
        return IMPL.getPriority();
    }

    @Override
    public Method getMethod() {
        return IMPL.getMethod();
    }

    @Override
    public void setPriority(Priority priority) {
        IMPL.setPriority(priority);
    }

    @Override
    public void setMethod(Method method) {
        IMPL.setMethod(method);
    }

    @Override
    protected byte[] getPostPayload() {
        return IMPL.getPostPayload();
    }

    @Override
    protected void setPostPayload(byte[] postPayload) {
        IMPL.setPostPayload(postPayload);
    }

    @Override
    public String getQueryParam(String param) {
        return IMPL.getQueryParam(param);
    }

    @Override
    public String getQueryParamCaseInsensitive(String param) {
        return IMPL.getQueryParamCaseInsensitive(param);
    }


    /**
     * Only the parameters, priority, method and class are saved; the result listener and any POST
     * payload are not carried over.
     */
    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        Map<String, String> queryParams = getQueryParams();
        Bundle params = new Bundle();
        for (String k : queryParams.keySet()) {
            params.putString(k, queryParams.get(k));
        }
        bundle.putBundle("params", params);
        bundle.putSerializable("priority", getPriority());
        bundle.putSerializable("method", getMethod());
        bundle.putSerializable("objclass", getClass());

        return bundle;
    }

    /**
     * Rebuilds the request through the saved class's no-argument constructor, which re-adds the
     * common parameters with a fresh clientTimeUtc. The saved parameters are then added over them,
     * so the saved values win for any shared key.
     */
    public static BelvinexRequest<?> fromBundle(Bundle in) {
        final Class<?> clz = (Class<?>)in.getSerializable("objclass");
        BelvinexRequest<?> request = null;
        try {
            request = (BelvinexRequest<?>) clz.newInstance();
        } catch(Exception e) {}
        request.setPriority((Priority) in.getSerializable("priority"));
        request.setMethod((Method) in.getSerializable("method"));
        Bundle params = in.getBundle("params");
        for (String k : params.keySet()) {
            request.addParam(k, params.getString(k));
        }

        return request;
    }

}
