/*
 * Drives AdMaterialManagerImp through its public calls against the server from AdSdkTestBase. Each
 * test checks either what loadCompleted hands back or what the server received. A test builds the
 * SDK with sdk() and loads a spot with load(). It then inspects the returned AdsInfo items and
 * cached files, or waits with awaitRequests for the reports that uploads and clicks send in the
 * background. Received requests are matched by prefix. A prefix that ends in a space pins the
 * whole path and query, since the logged lines put cookie and ua parts after a space.
 */
package com.ralsadex.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.AdInforDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * One test for each call of the public surface, made as a host app makes it.
 */
public class AdMaterialManagerImpTest extends AdSdkTestBase {

    @Test
    public void deviceInfoReachesConfigRequestAndUserAgent() throws Exception {
        assertEquals(0, load(sdk(), "app-home").state);
        String configRequest = find("/adConfig/config");
        assertTrue(configRequest, configRequest.startsWith("/adConfig/config?clienttype=TV-55&userId=h-9 "));
        assertTrue(configRequest, configRequest.contains("/TV-55/") && configRequest.contains("(d-1,"));
    }

    @Test
    public void setAdFilePathCachesMaterialsThere() throws Exception {
        String folder = activity.getCacheDir() + "/host-ads";
        AdMaterialManagerImp sdk = sdk();
        // The folder is given with a trailing slash, and the expected path contains it once, so
        // cached files are named folder/spot---file.
        sdk.setAdFilePath(folder + "/");
        Load load = load(sdk, "app-home");
        assertEquals(0, load.state);
        assertEquals(folder + "/app-home---red.png", item(load, "home-red").mAdFileOutputPath);
        // The cached file must be byte-for-byte the stub's red.png, not just present.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/red.png")),
                Files.readAllBytes(Paths.get(folder, "app-home---red.png")));
    }

    @Test
    public void setTestServerTakesTheTestConfig() throws Exception {
        // The three statics are saved so that finally can restore them, letting later tests in the
        // same JVM see the normal URLs.
        String live = AdUtil.ACCESS_SERVER_URL, test = AdUtil.ACCESS_SERVER_URL_TEST, delivery = AdUtil.SERVER_URL;
        try {
            // This clears the property that resetSdk pointed at the server, so the SDK uses the
            // URLs assigned below.
            ShadowSystemProperties.override(AdUtil.SERVER_URL_KEY, "");
            AdUtil.ACCESS_SERVER_URL = server.base() + "/adConfig/live";
            AdUtil.ACCESS_SERVER_URL_TEST = server.base() + "/adConfig/config";
            AdUtil.setAdServerURL(server.base() + "/delivery/ad");
            AdMaterialManagerImp sdk = sdk();
            sdk.setTestServer(true);
            assertEquals(0, load(sdk, "app-home").state);
            assertNotNull(find("/adConfig/config?"));
            // Only the test URL may be hit; a request to the live path means setTestServer(true)
            // was ignored.
            assertNull(find("/adConfig/live"));
        } finally {
            AdUtil.ACCESS_SERVER_URL = live;
            AdUtil.ACCESS_SERVER_URL_TEST = test;
            AdUtil.setAdServerURL(delivery);
        }
    }

    @Test
    public void loadAdOfAnAppSpotGivesItsMaterials() throws Exception {
        Load load = load(sdk(), "app-home");
        assertEquals("app-home", load.adId);
        assertEquals(0, load.state);
        // app-home delivers four materials, and red's fields below must match the stub's delivery
        // one for one.
        assertEquals(4, load.list.size());
        AdsInfo red = item(load, "home-red");
        assertEquals("app-home", red.mAdId);
        assertEquals("P", red.mAdType);
        assertEquals(16, red.mAdWidth);
        assertEquals(9, red.mAdHeight);
        assertEquals("store", red.mAdTitle);
        assertEquals("an app in the store", red.mAdText);
        assertEquals(10, red.mAdShowTime);
        assertEquals(30, red.mAdShowInterval);
        assertEquals(3, red.extInt1);
        assertTrue(red.isMD5ok);
        assertEquals(server.base() + "/material/red.png", red.mAdMaterialUrl);
        // Every material, not only red, must have been downloaded to a non-empty file.
        for (AdsInfo info : load.list) {
            assertTrue(info.mAdFileOutputPath, new File(info.mAdFileOutputPath).length() > 0);
        }
    }

    @Test
    public void loadAdOfTheBootSpotStoresItsPvRows() throws Exception {
        Load load = load(sdk(), "kaiji");
        assertEquals(0, load.state);
        assertEquals("Z", load.list.get(0).mAdType);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/boot.zip")),
                Files.readAllBytes(Paths.get(load.list.get(0).mAdFileOutputPath)));
        // The boot spot's PV rows are keyed by the pvm URL, and its pvtpm rows are looked up
        // through that same URL.
        String pvm = server.base() + "/pv?m=boot-1";
        assertEquals(pvm, awaitSpotRows("kaiji").get(0).mUrl);
        AdInforDatabase database = new AdInforDatabase(activity);
        assertEquals(server.base() + "/pvtpm?m=boot-1", database.getAdBootSpotPvtpmInfoList(pvm).get(0).mUrl);
        database.close();
    }

    @Test
    public void uploadPvSendsPvmAndPvtpmWithTheCount() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        Load load = load(sdk, "app-home");
        // The first show of a material sends both its pvm and pvtpm URLs with showTimes=1
        // appended, as getUploadUrl builds them.
        sdk.uploadPV(item(load, "home-red"));
        awaitRequests("/pv?m=home-red&showTimes=1 ", "/pvtpm?m=home-red&showTimes=1 ");
    }

    /** each kind starts its intent and sends clickm, else clickpa, and clicktpm, else the list, else clickpb */
    @Test
    public void performClickStartsEachKindAndReports() throws Exception {
        // The player package is installed so that home-green's application intent can start.
        // ClickRulesTest covers the case where it is not installed.
        PackageInfo player = new PackageInfo();
        player.packageName = "com.example.player";
        shadowOf(activity.getPackageManager()).installPackage(player);
        AdMaterialManagerImp sdk = sdk();
        Load load = load(sdk, "app-home");

        sdk.performClick(item(load, "home-red"));
        // getNextStartedActivity hands out started intents in order, so each check must follow its
        // own click in this sequence.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralsadex.appmarket2.ActivityDetail", store.getComponent().getClassName());
        assertEquals("com.example.game", store.getStringExtra("appid"));

        sdk.performClick(item(load, "home-green"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.player.Main", app.getComponent().getClassName());
        assertEquals("7", app.getStringExtra("channel"));

        sdk.performClick(item(load, "home-blue"));
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.VIEW_PICTURE", picture.getAction());
        assertEquals(server.base() + "/material/blue.png", picture.getDataString());

        sdk.performClick(item(load, "home-yellow"));
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, media.getAction());
        assertEquals("video/*", media.getType());
        assertEquals(server.base() + "/media/trailer.mp4", media.getDataString());

        // home-green reports through clickpa with its cookie and UA. home-blue reports through
        // clickpb with its cookie. The others use clickm and clicktpm.
        awaitRequests("/click?m=home-red ", "/clicktpm?m=home-red ",
                "/click?pa=home-green cookie=pa=1 ua=pa-agent", "/clicktpm?list=home-green ",
                "/click?m=home-blue ", "/clicktpm?pb=home-blue cookie=pb=1 ",
                "/click?m=home-yellow ", "/clicktpm?m=home-yellow ");
        // The pause gives late background sends time to arrive, so the null checks below really
        // show that the fallback reports were skipped.
        Thread.sleep(500);
        assertNull(find("/click?pa=home-red"));
        assertNull(find("/clicktpm?list=home-red"));
        assertNull(find("/clicktpm?pb=home-green"));
    }

    @Test
    public void uploadExceptionReachesTheServer() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        Load load = load(sdk, "app-home");
        sdk.uploadException(item(load, "home-red"), 404, "file missing");
        // The space in the error message must arrive encoded as %20, and the UA must begin with
        // Mozilla/5.0.
        awaitRequests("/exception/upload?adId=app-home&errorCode=404&errorMsg=file%20missing cookie=null ua=Mozilla/5.0");
    }

    @Test
    public void huanPluginAsksItsServerAndSendsItsCookieWithPv() throws Exception {
        // Switching realTimeAd to HUAN in the config makes the SDK request from the /huan path set
        // in resetSdk instead of /delivery/ad.
        server.config = server.config.replace("\"realTimeAd\": {\"server\": \"TCL\"}", "\"realTimeAd\": {\"server\": \"HUAN\"}");
        AdMaterialManagerImp sdk = sdk();
        Load load = load(sdk, "app-home");
        assertEquals(0, load.state);
        String huan = find("/huan?adId=app-home");
        assertNull(find("/delivery/ad"));
        // The 8 is the length of " issued=". What follows it in the logged Huan request is the
        // value the server issued, and the PV report must then contain it.
        String suv = huan.substring(huan.indexOf(" issued=") + 8);
        sdk.uploadPV(item(load, "home-red"));
        awaitRequests("/pv?m=home-red&showTimes=1 ");
        assertTrue(find("/pv?m=home-red"), find("/pv?m=home-red").contains(suv));
    }
}
