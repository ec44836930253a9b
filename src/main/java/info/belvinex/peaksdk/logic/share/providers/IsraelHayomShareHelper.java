/*
 * Rewrites share URLs that contain a "/mbl/" segment. It cuts the path part that starts at the
 * second slash after that segment and ends at a space or dot, then drops the "/mbl" part.
 */
package info.belvinex.peaksdk.logic.share.providers;

import info.belvinex.peaksdk.logic.share.ProviderShareHelperBase;

public class IsraelHayomShareHelper extends ProviderShareHelperBase {

    @Override
    protected String translate(String shareUrl) {
        if (shareUrl != null) {
            int pos = shareUrl.toLowerCase().indexOf("/mbl/");

            if (pos >= 0) {
                int suffixPos = shareUrl.indexOf("/", pos + 5);

                if (suffixPos > -1) {
                    suffixPos = shareUrl.indexOf("/", suffixPos + 1);

                    if (suffixPos > -1) {
                        int suffixEnd = shareUrl.indexOf(" ", suffixPos);

                        if (suffixEnd < 0) {
                            suffixEnd = shareUrl.indexOf(".", suffixPos);
                        }

                        if (suffixEnd > suffixPos) {
                            // Remove the dynamic suffix
                            shareUrl = shareUrl.substring(0, suffixPos) + shareUrl.substring(suffixEnd);
                        } else {
                            // With no space or dot after the suffix slash, everything from that
                            // slash on is dropped.
                            shareUrl = shareUrl.substring(0, suffixPos);
                        }
                    }
                }

                // Remove the "mbl" prefix
                shareUrl = shareUrl.substring(0, pos) + shareUrl.substring(pos + 4);
            }
        }

        return shareUrl;
    }
}
