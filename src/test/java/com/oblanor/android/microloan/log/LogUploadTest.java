/*
 * Drives the app through Splash and Main against the shared test server and checks which log types
 * reach log/upload, and in what order. The count of uploads already on the server is taken first,
 * and sent() reads only past it, so posts from earlier tests are ignored. Staleness is forced by
 * backdating each type's upload time in the app_state preferences.
 */
package com.oblanor.android.microloan.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.SplashActivity;
import com.oblanor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The device and app info go to log/upload from the start (Splash, then Main once the phone
 * permission is granted), once, and again only when the last upload is a day old.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void infoIsSentOnceAndAgainWhenStale() {
        StubServer server = TestServer.start();
        // Index of the first upload that belongs to this test. It must be read before any activity
        // starts.
        int seen = server.received("POST log/upload").size();
        AppState.getInstance().setFirstBoot(false);
        Robolectric.setupActivity(SplashActivity.class);
        // Polls until DeviceInfo is no longer stale, which means its upload has been recorded,
        // instead of sleeping for a fixed time.
        TestServer.waitFor(() -> !AppState.getInstance().isLogStale(LogType.DeviceInfo));
        assertEquals(Arrays.asList("DeviceInfo"), sent(server, seen));
        MainActivity main = TestServer.follow(MainActivity.class);
        // Robolectric does not deliver a permission result by itself, so the grant is set on the
        // shadow application and the activity's last request is then replayed with
        // PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestServer.waitFor(() -> !AppState.getInstance().isLogStale(LogType.App));
        assertEquals(Arrays.asList("DeviceInfo", "App"), sent(server, seen));
        // Index seen + 1 is the second new upload, the App one by the assertion above, and its
        // data must carry the package name.
        assertTrue(server.received("POST log/upload").get(seen + 1).get("data")
                .contains("\"package\":\"com.oblanor.android.microloan\""));

        // a later start while fresh sends nothing; a day later both are sent again
        Robolectric.setupActivity(SplashActivity.class);
        // Nothing is awaited or asserted here. The final assertion of exactly four entries shows
        // that this fresh start added no upload.
        TestServer.follow(MainActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor state = app.getSharedPreferences("app_state", Context.MODE_PRIVATE).edit();
        for (LogType type : LogType.values()) {
            // 25 hours back is one hour past a day, for every LogType, under the key
            // "log_uploaded_" plus the enum name.
            state.putLong("log_uploaded_" + type, System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        }
        // commit writes synchronously, so the next Splash reads the backdated times.
        state.commit();
        Robolectric.setupActivity(SplashActivity.class);
        TestServer.waitFor(() -> !AppState.getInstance().isLogStale(LogType.DeviceInfo));
        TestServer.follow(MainActivity.class);
        // Waits for at least four uploads. The exact list assertion then catches any extras.
        TestServer.waitFor(() -> sent(server, seen).size() >= 4);
        assertEquals(Arrays.asList("DeviceInfo", "App", "DeviceInfo", "App"), sent(server, seen));
    }

    /**
     * Returns the type field of each upload after index seen, in the order the server received
     * them.
     */
    private static List<String> sent(StubServer server, int seen) {
        List<String> types = new ArrayList<>();
        List<Map<String, String>> uploads = server.received("POST log/upload");
        for (Map<String, String> upload : uploads.subList(seen, uploads.size())) types.add(upload.get("type"));
        return types;
    }
}
