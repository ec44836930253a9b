/*
 * Picks the share helper for a provider id. One id, compared ignoring case, gets a subclass with
 * its own URL translation; every other id, including null, gets the base helper.
 */
package info.belvinex.peaksdk.logic.share;

import info.belvinex.peaksdk.logic.share.providers.IsraelHayomShareHelper;

public class ProviderShareHelperFactory {

    private static final String PROVIDER_ISRAEL_HAYOM = "7";

    public static ProviderShareHelperBase getShareHelper(String providerId) {
        ProviderShareHelperBase out;

        if (PROVIDER_ISRAEL_HAYOM.equalsIgnoreCase(providerId)) {
            out = new IsraelHayomShareHelper();
        } else {
            out = new ProviderShareHelperBase();
        }

        return out;
    }
}
