/*
 * Covers click paths beside the four main kinds. An application target that is not installed still
 * reports. A plain picture URL is downloaded and shown in a dialog. AdUtil.downLoadPicture is
 * called directly, and DefaultClickEvent runs the host's runnable.
 */
package com.ralsadex.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ralsadex.adsdk.click.DefaultClickEvent;
import com.ralsadex.adsdk.core.AdUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The click paths beside the four kinds' main ones.
 */
public class ClickRulesTest extends AdSdkTestBase {

    @Test
    public void anApplicationThatIsNotInstalledStartsNothingButReports() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        Load load = load(sdk, "app-home");
        // The player package is not installed here, so nothing may start, yet both click reports
        // must still reach the server.
        sdk.performClick(item(load, "home-green"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        awaitRequests("/click?pa=home-green ", "/clicktpm?list=home-green ");
    }

    @Test
    public void aPlainPictureUrlIsDownloadedAndShownInADialog() throws Exception {
        AdMaterialManagerImp sdk = sdk();
        Load load = load(sdk, "app-mixed");
        sdk.performClick(item(load, "mixed-red"));
        Dialog shown = null;
        // It tries up to 200 times, 50 ms apart, idling the main looper each time so that a dialog
        // posted there gets shown. The loop stops once an AdPictureDialog is the latest dialog.
        for (int i = 0; i < 200 && (shown == null || !shown.getClass().getSimpleName().equals("AdPictureDialog")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog();
        }
        assertTrue(String.valueOf(shown), shown != null && shown.isShowing()
                && shown.getClass().getSimpleName().equals("AdPictureDialog"));
        // The clicked picture is saved as click_open.jpg in the files directory.
        assertTrue(new File(activity.getFilesDir(), "click_open.jpg").length() > 0);
        awaitRequests("/material/red.png", "/click?m=mixed-red ");
    }

    @Test
    public void aPictureIsDownloadedToThePathItIsGiven() throws Exception {
        // Only the setup done by building the SDK is needed; the instance itself is not used.
        sdk();
        File picture = new File(activity.getCacheDir(), "picture.png");
        assertTrue(AdUtil.downLoadPicture(server.base() + "/material/red.png", picture.getPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/red.png")), Files.readAllBytes(picture.toPath()));
    }

    @Test
    public void defaultClickEventRunsTheHostsRunnable() {
        boolean[] ran = {false};
        // run must call the runnable before returning, since the flag is checked right after.
        DefaultClickEvent.builder(() -> ran[0] = true, "host").run();
        assertTrue(ran[0]);
    }
}
