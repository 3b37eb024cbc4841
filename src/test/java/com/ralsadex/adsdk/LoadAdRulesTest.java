/*
 * Checks the state codes and side effects of loadAd. Success gives 0, and an empty delivery gives
 * 101 and deletes the spot's cached files. A material failing its MD5, no network, or a boot
 * material turned off gives 102. Other tests cover repeat loads and their count, loads started as
 * one ends, and the https defaults used when no server is set.
 */
package com.ralsadex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.DataStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

/**
 * The rules and error paths that loadAd rests on.
 */
public class LoadAdRulesTest extends AdSdkTestBase {

    @Test
    public void appMaterialThatFailsItsMd5IsLeftOutAndDeleted() throws Exception {
        // app-mixed has a blue material that fails its MD5. The load returns only red, with 102,
        // and the blue file must be gone.
        Load load = load(sdk(), "app-mixed");
        assertEquals(102, load.state);
        assertEquals(1, load.list.size());
        assertEquals("mixed-red", load.list.get(0).mAdMaterialId);
        assertFalse(new File(AdUtil.getAdSavePath(), "app-mixed---blue.png").exists());
    }

    @Test
    public void emptyContentGives101AndDeletesTheSpotsCachedFiles() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        // A file made beforehand with the spot---name pattern must be deleted when the delivery is
        // empty.
        File cached = new File(AdUtil.getAdSavePath(), "app-gone---old.png");
        assertTrue(cached.createNewFile());
        Load load = load(sdk, "app-gone");
        assertEquals(101, load.state);
        assertTrue(load.list.isEmpty());
        assertFalse(cached.exists());
    }

    @Test
    public void noNetworkGives102WithoutARequest() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        goOffline();
        Load load = load(sdk, "app-home");
        assertEquals(102, load.state);
        // Offline, the callback gets a null list rather than an empty one, and no delivery request
        // is made.
        assertNull(load.list);
        assertNull(find("/delivery/ad"));
    }

    @Test
    public void aSecondLoadOfAnIdleSpotRequestsAgainAndIsCounted() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        assertEquals(0, load(sdk, "app-home").state);
        assertEquals(0, load(sdk, "app-home").state);
        int requests = 0;
        for (String request : requests()) {
            requests += request.startsWith("/delivery/ad?adId=app-home&") ? 1 : 0;
        }
        assertEquals(2, requests);
        // Each load of the spot adds one to the count DataStorage keeps under its id.
        assertEquals(2, DataStorage.getInstance(activity).getInt("app-home"));
    }

    /** the animation switch "false" on a "Z" material, or VIP, turns the boot material off */
    @Test
    public void bootMaterialTurnedOffIsDeletedGives102AndStoresItsPvRows() throws Exception {
        // Each pair is text in the stub config and its replacement. If the first string does not
        // match the config exactly, replace changes nothing and the load gives 0, so the test
        // fails.
        String[][] switches = {{"\"isCartoon\": \"true\"", "\"isCartoon\": \"false\""}, {"\"isVip\": \"false\"", "\"isVip\": \"true\""}};
        for (String[] change : switches) {
            // @Before runs only once per test method, so each round resets the SDK and the config
            // itself.
            resetSdk();
            server.config = server.config.replace(change[0], change[1]);
            AdMaterialManagerImp sdk = sdk();
            File cached = new File(AdUtil.getAdSavePath(), "kaiji---boot.zip");
            assertTrue(cached.createNewFile());
            assertEquals(102, load(sdk, "kaiji").state);
            assertFalse(cached.exists());
            // The turned-off material must not even be downloaded, yet its PV rows are still
            // stored.
            assertNull(find("/material/boot.zip"));
            assertEquals(server.base() + "/pv?m=boot-1", awaitSpotRows("kaiji").get(0).mUrl);
        }
    }

    /** a host that loads again while the last load ends waits for it and goes on */
    @Test
    public void loadingAgainAsALoadEndsDoesNotHang() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        // The thread keeps calling loadAd until 20 callbacks have come, so a load that never
        // completes keeps it alive past the 60-second join.
        Thread host = new Thread(() -> {
            while (loads.size() < 20) {
                sdk.loadAd("app-gone", listener);
            }
        });
        host.start();
        host.join(60000);
        assertFalse("the host thread hangs", host.isAlive());
    }

    @Test
    public void withNoServerSetTheRequestsGoOverHttps() {
        // With the property empty, the built-in server URLs must all use https.
        ShadowSystemProperties.override(AdUtil.SERVER_URL_KEY, "");
        assertTrue(AdUtil.getAdsServerPath(), AdUtil.getAdsServerPath().startsWith("https://"));
        assertTrue(AdUtil.ACCESS_SERVER_URL.startsWith("https://") && AdUtil.ACCESS_SERVER_URL_TEST.startsWith("https://"));
    }
}
