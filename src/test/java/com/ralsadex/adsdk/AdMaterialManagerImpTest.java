package com.ralsadex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdMaterialManagerImpTest extends AdSdkTestBase {

    @Test
    public void deviceInfoReachesConfigRequestAndUserAgent() throws Exception {
        Load load = load(sdk(), "app-home");
        assertEquals(0, load.state);
        String configRequest = find("/adConfig/config");
        assertTrue(configRequest, configRequest.startsWith("/adConfig/config?clienttype=TV-55&userId=h-9 "));
        assertTrue(configRequest, configRequest.contains("/TV-55/") && configRequest.contains("(d-1,"));
    }
}
