// Stand-in for Google Mobile Ads (Play services): a publisher ad request (its options are only kept).
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {
    private final List<String> mTestDevices;
    private final boolean mManualImpressions;

    private PublisherAdRequest(Builder builder) {
        mTestDevices = new ArrayList<>(builder.mTestDevices);
        mManualImpressions = builder.mManualImpressions;
    }

    @Override
    public String toString() {
        return "PublisherAdRequest{testDevices=" + mTestDevices + ", manualImpressions=" + mManualImpressions + "}";
    }

    public static final class Builder {
        private final List<String> mTestDevices = new ArrayList<>();
        private boolean mManualImpressions;

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public Builder setManualImpressionsEnabled(boolean enabled) {
            mManualImpressions = enabled;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
