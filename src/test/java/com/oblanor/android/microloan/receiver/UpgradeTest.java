/*
 * Checks both update dialogs on Main against the server's latest version, and the download that
 * follows. A fresh server is started before each test, and after each test the latest version is
 * put back to 140 / "1.4.0", not forced, so a newer version set by one test does not reach the
 * next. Dialogs are found by the text of their title view among Robolectric's shown dialogs. A
 * finished download is simulated by marking the recorded request successful and broadcasting
 * ACTION_DOWNLOAD_COMPLETE for id 0.
 */
package com.oblanor.android.microloan.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.dialog.ConfirmDialog;
import com.oblanor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Main's two update checks (the API's app/check_update and UpgradeChecker's appconfig/version)
 * against the stand-in's latest version, and the download through DownloadManager to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Title of the dialog from the app/check_update check. After a resume it reappears without a
     * new appconfig/version request.
     */
    private static final String CHECK_UPDATE = "发现新版本";
    /**
     * Title of the dialog from the appconfig/version check.
     */
    private static final String CHECKER = "有新版本可用";
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void latestIsInstalledAgain() {
        server.setLatestVersion(140, "1.4.0", false);
    }

    @Test
    public void noDialogWhenTheServerHasNothingNewer() {
        Robolectric.setupActivity(MainActivity.class);
        // With nothing newer there is no dialog to wait for. The test therefore waits for a
        // recorded check time and an "onNoUpdate" log line before asserting that neither dialog is
        // shown.
        TestServer.waitFor(() -> AppState.getInstance().getLastUpgradeCheckTime() > 0 && logged("onNoUpdate"));
        assertNull(dialog(CHECK_UPDATE));
        assertNull(dialog(CHECKER));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadOpensTheInstaller() {
        server.setLatestVersion(150, "1.5.0", false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Both checks run when Main starts, so the test waits until both dialogs are showing.
        TestServer.waitFor(() -> dialog(CHECK_UPDATE) != null && dialog(CHECKER) != null);
        assertEquals("版本 1.5.0", text(dialog(CHECKER), R.id.message));
        // The negative button closes only the checker's dialog. The check_update offer stays open
        // and is used next.
        dialog(CHECKER).findViewById(R.id.negative).performClick();
        assertNull(dialog(CHECKER));

        Dialog offer = dialog(CHECK_UPDATE);
        assertEquals("版本 1.5.0", text(offer, R.id.message));
        offer.findViewById(R.id.positive).performClick();
        assertFalse(offer.isShowing());
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        // Request 0 is the first one enqueued on the shadow manager, and it matches the download
        // id 0 broadcast below.
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(server.baseUrl() + "app/download/1.5.0.apk", shadowOf(request).getUri().toString());

        // Marks the download successful before the completion broadcast, so the receiver finds a
        // finished download and starts the installer.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Delivers the broadcast on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is a VIEW intent with the APK MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // on the next resume the API's check asks again, UpgradeChecker waits for its interval
        int asked = server.received("GET appconfig/version").size();
        // Pausing and resuming the same controller triggers the resume-time check. The
        // appconfig/version count taken just before must stay unchanged.
        main.pause().resume();
        TestServer.waitFor(() -> dialog(CHECK_UPDATE) != null);
        assertEquals(asked, server.received("GET appconfig/version").size());
    }

    @Test
    public void aForcedUpdateLeavesOnlyTheUpgradeButton() {
        server.setLatestVersion(150, "1.5.0", true);
        Robolectric.setupActivity(MainActivity.class);
        TestServer.waitFor(() -> dialog(CHECK_UPDATE) != null && dialog(CHECKER) != null);
        // Both forced dialogs are ConfirmDialogs and cannot be cancelled, so back or an outside
        // tap cannot dismiss them.
        for (Dialog forced : new Dialog[]{dialog(CHECK_UPDATE), dialog(CHECKER)}) {
            assertTrue(forced instanceof ConfirmDialog);
            assertFalse(shadowOf(forced).isCancelable());
        }

        // In the forced case the confirm button starts the download from the checker's dialog.
        dialog(CHECKER).findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(CHECKER));
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        assertEquals(server.baseUrl() + "app/download/1.5.0.apk",
                shadowOf(downloads().getRequest(0)).getUri().toString());
    }

    /**
     * Shadow of the application's DownloadManager, where enqueued requests are recorded.
     */
    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The showing dialog with this title, or null. */
    private static Dialog dialog(String title) {
        // The shown-dialogs list can hold dialogs that were later dismissed, so each one is also
        // checked with isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs without a title view give null and are skipped.
            TextView view = (TextView) dialog.findViewById(R.id.title);
            if (dialog.isShowing() && view != null && title.equals(view.getText().toString())) return dialog;
        }
        return null;
    }

    /**
     * Assumes the view exists and is a TextView. Otherwise this throws.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Scans Robolectric's captured logs for an exact message under any tag.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) return true;
        }
        return false;
    }
}
