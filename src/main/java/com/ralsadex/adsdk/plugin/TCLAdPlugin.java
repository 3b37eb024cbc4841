/*
 * Sends delivery requests to the path AdUtil.getAdsServerPath returns and keeps every other
 * AdPlugin default, including the empty cookie.
 */
package com.ralsadex.adsdk.plugin;

import com.ralsadex.adsdk.core.AdUtil;

/**
 * The default ad server: AdUtil.getAdsServerPath().
 */
public class TCLAdPlugin extends AdPlugin {

    public TCLAdPlugin() {
    }

    @Override
    protected String getServerUrl() {
        return AdUtil.getAdsServerPath();
    }
}
