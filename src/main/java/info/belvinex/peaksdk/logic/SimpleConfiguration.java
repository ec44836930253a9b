/*
 * Turns a list of server Configuration type/value pairs into one object of string fields, one
 * field per known type name. Building it also resets the static accent colour that getTintColor
 * and isAutoTintingEnabled read, so the latest fromConfigurationList call decides the app tint.
 * Values stay strings, except that parseTimeOfNextEdition turns the edition time into a Date. The
 * object is Parcelable and writes and reads all eighteen fields in one fixed order.
 */
package info.belvinex.peaksdk.logic;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.model.Configuration;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.pmw.tinylog.Logger;

/**
 * The server configurations as named string fields. Each field is named as its getter without
 * "get" and filled from the configuration of the same type name; absent ones keep their default.
 */
public class SimpleConfiguration implements Parcelable {

    /**
     * The server accent colour (alpha FF) of the latest configuration, or null for the resource tint.
     */
    private static Integer sAccentColor;

    private String mAccentColor;
    private String mTimeOfNextEdition;
    private String mFeedFacebookAdsUnit;
    private String mFeedFacebookAdsCacheSize;
    private String mFeedFacebookAdsPagesPerVirtualEdition;
    private String mFeedFacebookAdsEditionLimit;
    /**
     * The three probabilities and MenuDisabled start at "0" rather than null, so a list without
     * them still yields a numeric string.
     */
    private String mFeedFacebookAdsFullProbability = "0";
    private String mFeedFacebookAdsHalfProbability = "0";
    private String mFeedFacebookAdsThirdProbability = "0";
    private String mInnerItemAdUnit;
    private String mInnerItemAdCacheSize;
    private String mFeedInterstitialAdUnit;
    private String mTagInterstitialAdUnit;
    private String mInnerItemAdRecommendedAdCacheSize;
    private String mInnerItemAdRecommendedAdUnit;
    private String mInnerItemAdRecommendedPublisherId;
    private String mNewsflashCategoryId;
    private String mMenuDisabled = "0";

    /**
     * Private, so instances come only from fromConfigurationList or the Parcel CREATOR.
     */
    private SimpleConfiguration() {
    }

    /**
     * Unknown type names (e.g. "FeedMenuStructure") and null values are skipped. Also switches the
     * static tint to AccentColor when present, back to the resource tint otherwise.
     */
    public static SimpleConfiguration fromConfigurationList(List<Configuration> configurations) {
        SimpleConfiguration sc = new SimpleConfiguration();
        if (configurations != null) {
            for (Configuration c : configurations) {
                String v = c.getValue();
                // A null type name would make the String switch throw a NullPointerException, so
                // it is skipped; a null value is skipped too, which keeps the field's default.
                if (v == null || c.getTypeName() == null) {
                    continue;
                }
                // A type name repeated in the list overwrites the earlier value, so the last
                // occurrence wins.
                switch (c.getTypeName()) {
                    case "AccentColor": sc.mAccentColor = v; break;
                    case "TimeOfNextEdition": sc.mTimeOfNextEdition = v; break;
                    case "FeedFacebookAdsUnit": sc.mFeedFacebookAdsUnit = v; break;
                    case "FeedFacebookAdsCacheSize": sc.mFeedFacebookAdsCacheSize = v; break;
                    case "FeedFacebookAdsPagesPerVirtualEdition": sc.mFeedFacebookAdsPagesPerVirtualEdition = v; break;
                    case "FeedFacebookAdsEditionLimit": sc.mFeedFacebookAdsEditionLimit = v; break;
                    case "FeedFacebookAdsFullProbability": sc.mFeedFacebookAdsFullProbability = v; break;
                    case "FeedFacebookAdsHalfProbability": sc.mFeedFacebookAdsHalfProbability = v; break;
                    case "FeedFacebookAdsThirdProbability": sc.mFeedFacebookAdsThirdProbability = v; break;
                    case "InnerItemAdUnit": sc.mInnerItemAdUnit = v; break;
                    case "InnerItemAdCacheSize": sc.mInnerItemAdCacheSize = v; break;
                    case "FeedInterstitialAdUnit": sc.mFeedInterstitialAdUnit = v; break;
                    case "TagInterstitialAdUnit": sc.mTagInterstitialAdUnit = v; break;
                    case "InnerItemAdRecommendedAdCacheSize": sc.mInnerItemAdRecommendedAdCacheSize = v; break;
                    case "InnerItemAdRecommendedAdUnit": sc.mInnerItemAdRecommendedAdUnit = v; break;
                    case "InnerItemAdRecommendedPublisherId": sc.mInnerItemAdRecommendedPublisherId = v; break;
                    case "NewsflashCategoryId": sc.mNewsflashCategoryId = v; break;
                    case "MenuDisabled": sc.mMenuDisabled = v; break;
                    default: break;
                }
            }
        }
        // Reset before parsing, so a list without a usable AccentColor returns the tint to the
        // resource colour instead of keeping the previous server colour.
        sAccentColor = null;
        if (sc.mAccentColor != null) {
            try {
                // OR-ing 0xFF000000 forces full opacity: "#80FF0000" parses to 0x80FF0000 and
                // becomes 0xFFFF0000.
                sAccentColor = Color.parseColor(sc.mAccentColor) | 0xFF000000;
            } catch (IllegalArgumentException e) {
                Logger.warn("Unusable AccentColor {}", sc.mAccentColor);
            }
        }
        return sc;
    }

    /**
     * "HH:mm" is a UTC time of day; returns its next occurrence after now. A missing or unusable
     * value gives now + 24 h.
     */
    public static Date parseTimeOfNextEdition(String timeOfNextEdition) {
        // A UTC calendar, so setting HOUR_OF_DAY and MINUTE sets the UTC time of day; now is taken
        // before any field changes.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = c.getTimeInMillis();
        try {
            // A null argument makes trim throw, and "7" has no parts[1]; both end in the catch
            // below. Only two parts are read, so "07:30:15" is taken as 07:30.
            String[] parts = timeOfNextEdition.trim().split(":");
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            // Values such as "24:00" or "9:75" are rejected here and take the fallback path.
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                throw new IllegalArgumentException(timeOfNextEdition);
            }
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // Example: at 10:00 UTC, "08:30" gives today at 08:30, which is not after now, so one
            // day is added; "12:00" stays today. A time equal to now, after seconds are zeroed,
            // also moves to tomorrow.
            if (c.getTimeInMillis() <= now) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            return c.getTime();
        } catch (Exception e) {
            Logger.warn("Unusable TimeOfNextEdition {}", timeOfNextEdition);
            // The fallback is measured from the same now: 24 * 60 * 60 * 1000 = 86,400,000 ms.
            return new Date(now + 24 * 60 * 60 * 1000L);
        }
    }

    public static boolean isAutoTintingEnabled() {
        // A server accent colour turns tinting on even when the resource flag is false.
        return sAccentColor != null || resources().getBoolean(R.bool.auto_tinting);
    }

    /**
     * ARGB with alpha FF for the accent colour; otherwise R.color.tint_color.
     */
    public static int getTintColor() {
        return sAccentColor != null ? sAccentColor : resources().getColor(R.color.tint_color);
    }

    private static Resources resources() {
        return SdkApplication.getAppContext().getResources();
    }

    /**
     * The getters return the stored strings unparsed; fields without a default are null when the
     * server sent no value for them.
     */
    public String getAccentColor() {
        return mAccentColor;
    }

    public String getTimeOfNextEdition() {
        return mTimeOfNextEdition;
    }

    public String getFeedFacebookAdsUnit() {
        return mFeedFacebookAdsUnit;
    }

    public String getFeedFacebookAdsCacheSize() {
        return mFeedFacebookAdsCacheSize;
    }

    public String getFeedFacebookAdsPagesPerVirtualEdition() {
        return mFeedFacebookAdsPagesPerVirtualEdition;
    }

    public String getFeedFacebookAdsEditionLimit() {
        return mFeedFacebookAdsEditionLimit;
    }

    public String getFeedFacebookAdsFullProbability() {
        return mFeedFacebookAdsFullProbability;
    }

    public String getFeedFacebookAdsHalfProbability() {
        return mFeedFacebookAdsHalfProbability;
    }

    public String getFeedFacebookAdsThirdProbability() {
        return mFeedFacebookAdsThirdProbability;
    }

    public String getInnerItemAdUnit() {
        return mInnerItemAdUnit;
    }

    public String getInnerItemAdCacheSize() {
        return mInnerItemAdCacheSize;
    }

    public String getFeedInterstitialAdUnit() {
        return mFeedInterstitialAdUnit;
    }

    public String getTagInterstitialAdUnit() {
        return mTagInterstitialAdUnit;
    }

    public String getInnerItemAdRecommendedAdCacheSize() {
        return mInnerItemAdRecommendedAdCacheSize;
    }

    public String getInnerItemAdRecommendedAdUnit() {
        return mInnerItemAdRecommendedAdUnit;
    }

    public String getInnerItemAdRecommendedPublisherId() {
        return mInnerItemAdRecommendedPublisherId;
    }

    public String getNewsflashCategoryId() {
        return mNewsflashCategoryId;
    }

    public String getMenuDisabled() {
        return mMenuDisabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields come back as null.
        dest.writeString(mAccentColor);
        dest.writeString(mTimeOfNextEdition);
        dest.writeString(mFeedFacebookAdsUnit);
        dest.writeString(mFeedFacebookAdsCacheSize);
        dest.writeString(mFeedFacebookAdsPagesPerVirtualEdition);
        dest.writeString(mFeedFacebookAdsEditionLimit);
        dest.writeString(mFeedFacebookAdsFullProbability);
        dest.writeString(mFeedFacebookAdsHalfProbability);
        dest.writeString(mFeedFacebookAdsThirdProbability);
        dest.writeString(mInnerItemAdUnit);
        dest.writeString(mInnerItemAdCacheSize);
        dest.writeString(mFeedInterstitialAdUnit);
        dest.writeString(mTagInterstitialAdUnit);
        dest.writeString(mInnerItemAdRecommendedAdCacheSize);
        dest.writeString(mInnerItemAdRecommendedAdUnit);
        dest.writeString(mInnerItemAdRecommendedPublisherId);
        dest.writeString(mNewsflashCategoryId);
        dest.writeString(mMenuDisabled);
    }

    public static final Creator<SimpleConfiguration> CREATOR = new Creator<SimpleConfiguration>() {
        public SimpleConfiguration createFromParcel(Parcel source) {
            return new SimpleConfiguration(source);
        }

        public SimpleConfiguration[] newArray(int size) {
            return new SimpleConfiguration[size];
        }
    };

    /**
     * Field initializers run first and are then overwritten, so every value comes from the Parcel
     * exactly as written. Unpacking does not touch the static accent colour; only
     * fromConfigurationList sets it.
     */
    protected SimpleConfiguration(Parcel in) {
        mAccentColor = in.readString();
        mTimeOfNextEdition = in.readString();
        mFeedFacebookAdsUnit = in.readString();
        mFeedFacebookAdsCacheSize = in.readString();
        mFeedFacebookAdsPagesPerVirtualEdition = in.readString();
        mFeedFacebookAdsEditionLimit = in.readString();
        mFeedFacebookAdsFullProbability = in.readString();
        mFeedFacebookAdsHalfProbability = in.readString();
        mFeedFacebookAdsThirdProbability = in.readString();
        mInnerItemAdUnit = in.readString();
        mInnerItemAdCacheSize = in.readString();
        mFeedInterstitialAdUnit = in.readString();
        mTagInterstitialAdUnit = in.readString();
        mInnerItemAdRecommendedAdCacheSize = in.readString();
        mInnerItemAdRecommendedAdUnit = in.readString();
        mInnerItemAdRecommendedPublisherId = in.readString();
        mNewsflashCategoryId = in.readString();
        mMenuDisabled = in.readString();
    }
}
