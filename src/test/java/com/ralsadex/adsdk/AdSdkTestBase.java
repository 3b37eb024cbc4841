/*
 * Test harness shared by the SDK tests. One AdServerStub is started before a class's tests and
 * stopped after them. Before each test, resetSdk clears the SDK's static state through reflection,
 * restores the server config and points both server properties at the stub. It also builds a fresh
 * Activity and records how many requests the server has already received, so requests() shows only
 * the current test's. loadCompleted callbacks are queued in loads, and load() starts a load and
 * takes the next callback. awaitRequests and awaitSpotRows poll, because uploads and database
 * writes happen off the test thread.
 */
package com.ralsadex.adsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ralsadex.ad.AdMaterialManager;
import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.core.AdObject;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.AdInforDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.AdServerStub;

/**
 * Starts the stand-in ad server and gives each test a fresh SDK, as a host app that starts anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdSdkTestBase {
    /**
     * Static, so every test in a class shares one server and its received-request log.
     */
    protected static AdServerStub server;
    /**
     * The config as loaded, kept so that each test starts from it after another test has edited
     * server.config.
     */
    private static String config;
    /**
     * The size of the server's request log when this test began.
     */
    private int mark;
    protected Activity activity;

    /** one loadCompleted call */
    protected static class Load {
        public final String adId;
        public final int state;
        public final ArrayList<AdsInfo> list;

        Load(String adId, int state, ArrayList<AdsInfo> list) {
            this.adId = adId;
            this.state = state;
            this.list = list;
        }
    }

    /**
     * A thread-safe queue, because the listener may be called from another thread than the test's.
     */
    protected final LinkedBlockingQueue<Load> loads = new LinkedBlockingQueue<>();
    protected final AdMaterialManager.AdLoadListener listener = (adId, state, list) -> loads.add(new Load(adId, state, list));

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServerStub(0, Paths.get("stubs/adserver.json"));
        server.start();
        config = server.config;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetSdk() throws Exception {
        // Nulling these singletons makes the next getInstance build a new SDK. The names must
        // match the private fields exactly, or getDeclaredField throws and every test fails in
        // setup.
        setStatic(AdMaterialManagerImp.class, "adMaterialManager", null);
        setStatic(AdObject.class, "mAdPlugin", null);
        setStatic(AdObject.class, "mAdAccessInfo", null);
        setStatic(AdUtil.class, "mUserAgentString", null);
        setStatic(AdUtil.class, "mDeviceInfo", null);
        // This clears a save path that an earlier test set with setAdFilePath.
        setStatic(AdUtil.class, "mAdFilePath", "");
        setStatic(AdUtil.class, "mIsTestServer", false);
        server.config = config;
        ShadowSystemProperties.override(AdUtil.SERVER_URL_KEY, server.base());
        ShadowSystemProperties.override(AdUtil.HUAN_SERVER_URL_KEY, server.base() + "/huan");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken last, so requests made during setup do not count toward this test.
        mark = server.received().size();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected AdMaterialManagerImp sdk() {
        // The clienttype, dnum and huanId here are the values the request tests look for.
        return AdMaterialManagerImp.getInstance(activity, "{\"clienttype\":\"TV-55\",\"dnum\":\"d-1\",\"huanId\":\"h-9\"}", 7);
    }

    protected void goOffline() {
        setNetwork(false);
    }

    protected void goOnline() {
        setNetwork(true);
    }

    private void setNetwork(boolean active) {
        // Network state for the SDK is driven through the shadowed default-network-active flag.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(active);
    }

    /** the spot's PV rows, which are stored just after loadCompleted */
    protected ArrayList<AdInforDatabase.AdDatabaseInfo> awaitSpotRows(String adId) throws InterruptedException {
        AdInforDatabase database = new AdInforDatabase(activity);
        try {
            // It tries up to 100 times, 50 ms apart, which is about five seconds, before failing.
            for (int i = 0; i < 100; i++) {
                ArrayList<AdInforDatabase.AdDatabaseInfo> rows = database.getAdSpotInfoList(adId);
                if (!rows.isEmpty()) {
                    return rows;
                }
                Thread.sleep(50);
            }
            throw new AssertionError("no PV rows for " + adId);
        } finally {
            // The database is closed whether the rows were found or the wait failed.
            database.close();
        }
    }

    protected Load nextLoad() throws InterruptedException {
        // A null after 30 seconds means loadCompleted never came.
        Load load = loads.poll(30, TimeUnit.SECONDS);
        assertNotNull("no loadCompleted", load);
        return load;
    }

    protected Load load(AdMaterialManagerImp sdk, String adId) throws InterruptedException {
        sdk.loadAd(adId, listener);
        return nextLoad();
    }

    /**
     * Returns the first item with that material id and fails the test if there is none.
     */
    protected static AdsInfo item(Load load, String materialId) {
        for (AdsInfo info : load.list) {
            if (info.mAdMaterialId.equals(materialId)) {
                return info;
            }
        }
        throw new AssertionError("no material " + materialId);
    }

    /** the requests that the server received during this test */
    protected List<String> requests() {
        List<String> all = server.received();
        // A view of the log from mark on, so requests from earlier tests in the class are skipped.
        return all.subList(mark, all.size());
    }

    /** waits until the server has received a request that starts with each prefix */
    protected void awaitRequests(String... prefixes) throws InterruptedException {
        // A single 20-second deadline covers all the prefixes together, not each one separately.
        long end = System.currentTimeMillis() + 20000;
        for (String prefix : prefixes) {
            while (find(prefix) == null) {
                assertTrue("server never received " + prefix + " in " + requests(), System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
    }

    protected String find(String prefix) {
        for (String request : requests()) {
            // The earliest matching request wins.
            if (request.startsWith(prefix)) {
                return request;
            }
        }
        return null;
    }
}
