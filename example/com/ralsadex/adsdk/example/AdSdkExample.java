/*
 * The SDK's example: what a host app does, run under Robolectric (its host here) against the
 * stand-in ad server in stubs/. Run it with: mvn -q -Pexample test
 */
package com.ralsadex.adsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralsadex.ad.AdMaterialManager;
import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.AdMaterialManagerImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.AdServerStub;

/**
 * Robolectric runs the test with a shadowed Android framework, so the activity, its files
 * directory and the system properties below all live inside the test process.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    @Test
    public void hostApp() throws Exception {
        AdServerStub server = new AdServerStub(0, Paths.get("stubs/adserver.json"));
        server.start();
        // Points the persist.url.adsdk system property at the running local server before the SDK
        // instance is created.
        ShadowSystemProperties.override("persist.url.adsdk", server.base());
        // setup() drives the activity through its creation lifecycle, giving a Context with a
        // files directory and a shadow that records started activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdMaterialManagerImp sdk = AdMaterialManagerImp.getInstance(activity,
                "{\"clienttype\":\"TV-55\",\"dnum\":\"0001\",\"did\":\"example-device\"}", 1);
        // Material files go under the activity's files directory, in its "ads" folder.
        sdk.setAdFilePath(activity.getFilesDir() + "/ads");
        LinkedBlockingQueue<ArrayList<AdsInfo>> loaded = new LinkedBlockingQueue<>();
        // The queue hands each callback's list to the test thread, and a null list becomes an
        // empty one, so each callback puts exactly one entry in the queue.
        AdMaterialManager.AdLoadListener listener = (adId, state, adsInfoList) -> {
            System.out.println("loadCompleted " + adId + " state " + state);
            for (AdsInfo info : adsInfoList == null ? new ArrayList<AdsInfo>() : adsInfoList) {
                System.out.println("  " + info.mAdMaterialId + " type " + info.mAdType + " " + info.mAdWidth + "x"
                        + info.mAdHeight + " show " + info.mAdShowTime + "s md5 ok " + info.isMD5ok + " -> "
                        + info.mAdFileOutputPath);
            }
            loaded.add(adsInfoList == null ? new ArrayList<AdsInfo>() : adsInfoList);
        };
        sdk.loadAd("kaiji", listener);
        sdk.loadAd("app-home", listener);

        // Waits for two callbacks, one per loadAd call, up to 60 seconds each. A timeout gives
        // null and skips that round, and only the first material of a non-empty list gets a PV
        // report and a click.
        for (int i = 0; i < 2; i++) {
            ArrayList<AdsInfo> adsInfoList = loaded.poll(60, TimeUnit.SECONDS);
            if (adsInfoList != null && !adsInfoList.isEmpty()) {
                sdk.uploadPV(adsInfoList.get(0));
                sdk.performClick(adsInfoList.get(0));
            }
        }
        Intent started;
        // Drains the activities the clicks started, as recorded by the activity's shadow.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started " + started + " extras " + started.getExtras());
        }
        // A one-second pause gives the background report threads time to reach the server before
        // it stops.
        Thread.sleep(1000);
        server.stop();
    }
}
