/*
 * Checks, through the test base's helpers, which PV requests uploadPV sends and what boot-spot
 * exposure count it reports or stores, across offline spells and a cleared static
 * adMaterialManager field.
 */
package com.ralsadex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.database.AdInforDatabase;

import org.junit.Test;

/**
 * The rules that uploadPV rests on.
 */
public class UploadPvRulesTest extends AdSdkTestBase {

    @Test
    public void pvpaAndPvpbAreSentWhenThereIsNoPvm() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        Load load = load(sdk, "app-home");
        sdk.uploadPV(item(load, "home-yellow"));
        // With no pvm, one report goes to /pv with pa and the cookie and user agent, and one goes
        // to /pvtpm with pb.
        awaitRequests("/pv?pa=home-yellow cookie=pv=1 ua=pv-agent", "/pvtpm?pb=home-yellow ");
    }

    @Test
    public void withNoContentTheBootSpotReportsFromItsStoredRows() throws Exception {
        AdsInfo boot = load(sdk(), "kaiji").list.get(0);
        awaitSpotRows("kaiji");
        setStatic(AdMaterialManagerImp.class, "adMaterialManager", null);
        AdMaterialManagerImp sdk = sdk();
        goOffline();
        // Offline, the load yields state 102 and no content, so the report has to come from the
        // rows stored by the first load.
        assertEquals(102, load(sdk, "kaiji").state);
        goOnline();
        sdk.uploadPV(boot);
        awaitRequests("/pv?m=boot-1&showTimes=1 ", "/pvtpm?m=boot-1&showTimes=1 ");
    }

    @Test
    public void theBootCountKeptOfflineOutlivesTheProcessAndGoesWithTheNextReport() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        AdsInfo boot = load(sdk, "kaiji").list.get(0);
        goOffline();
        sdk.uploadPV(boot);
        sdk.uploadPV(boot);
        goOnline();
        setStatic(AdMaterialManagerImp.class, "adMaterialManager", null);
        sdk = sdk();
        // State 0 here means the online load succeeded after the two offline exposures.
        assertEquals(0, load(sdk, "kaiji").state);
        sdk.uploadPV(boot);
        // Two offline exposures plus this one give showTimes=3 in a single report.
        awaitRequests("/pv?m=boot-1&showTimes=3 ", "/pvtpm?m=boot-1&showTimes=3 ");
        assertNull(find("/pv?m=boot-1&showTimes=1"));
    }

    @Test
    public void anOnlineBootExposureWithNoStoredRowsIsCountedOnce() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        goOffline();
        assertEquals(102, load(sdk, "kaiji").state);
        goOnline();
        // A bare AdsInfo carrying only the spot id, with no stored rows behind it.
        AdsInfo boot = new AdsInfo();
        boot.mAdId = "kaiji";
        sdk.uploadPV(boot);
        AdInforDatabase database = new AdInforDatabase(activity);
        assertEquals(1, database.getAdExposureTimes("kaiji"));
        database.close();
    }
}
