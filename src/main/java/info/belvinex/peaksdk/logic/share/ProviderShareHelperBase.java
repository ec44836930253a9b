/*
 * Post-processes a share URL in two steps: translate, which the base leaves unchanged and
 * subclasses may override, then appending campaign query parameters taken from a string resource.
 * process is the single entry point and runs the steps in that order. Each step is guarded, so if
 * one fails it is logged and the other still runs.
 */
package info.belvinex.peaksdk.logic.share;

import android.text.TextUtils;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.SdkApplication;
import info.belvinex.peaksdk.reactNative.PAShareModule;

import org.pmw.tinylog.Logger;

public class ProviderShareHelperBase {

    protected String translate(String shareUrl) {
        return shareUrl;
    }

    protected String addCampaignParams(String shareUrl, PAShareModule.ShareTarget target) {
        String campaignParams = SdkApplication.getAppContext().getString(R.string.sharing_campaign_prefix);

        // An empty resource turns campaign parameters off and leaves the URL as it is.
        if (!TextUtils.isEmpty(campaignParams)) {
            campaignParams = TextUtils.replace(campaignParams, new String[]{"%@"}, new String[]{target.name()}).toString();

            if (shareUrl.contains("?")) {
                shareUrl += ("&" + campaignParams);
            } else {
                shareUrl += ("?" + campaignParams);
            }
        }

        return shareUrl;
    }

    public final String process(String shareUrl, PAShareModule.ShareTarget target) {
        String retVal = shareUrl;

        // Null or empty input is returned unchanged; a step that throws leaves the value as it was
        // before that step.
        if (!TextUtils.isEmpty(retVal)) {
            try {
                retVal = translate(retVal);
            } catch (Throwable e) {
                Logger.error("Error translating " + retVal, e);
            }

            try {
                retVal = addCampaignParams(retVal, target);
            } catch (Throwable e) {
                Logger.error("Error adding campaign params " + retVal, e);
            }
        }

        return retVal;
    }
}
