/*
 * Exercises both push paths and checks where each one leads. For JPush, registration-id broadcasts
 * are kept in AppState while logged out and are registered on the server only once logged in. The
 * second test calls MyPushMessageReceiver's callbacks directly, with ANDROID_ID set to a value
 * unique to the run, so its push/register posts can be picked out on the shared server. opened()
 * then checks that the next started activity is Main with the required flags.
 */
package com.oblanor.android.microloan.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Push: JPush's broadcasts reach JPushReceiver through the manifest; Baidu's SDK calls
 * MyPushMessageReceiver's callbacks (its SDK is a stand-in that sends nothing by itself).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void jpushIdIsKeptAndRegisteredWhenLoggedInAndANotificationOpensMain() {
        Fixtures f = new Fixtures();
        f.register();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(registration("out-" + f.phone));
        // Runs the queued broadcast on the main looper before AppState is read.
        shadowOf(Looper.getMainLooper()).idle();
        // While logged out, the id is only kept locally.
        assertEquals("out-" + f.phone, AppState.getInstance().getPushChannelId());

        AppState.getInstance().setLoggedIn(true);
        app.sendBroadcast(registration("in-" + f.phone));
        // After login, the new id reaches the server. The next line shows that the id received
        // while logged out was never registered.
        TestServer.waitFor(() -> f.server.pushChannels(f.phone).contains("in-" + f.phone));
        assertFalse(f.server.pushChannels(f.phone).contains("out-" + f.phone));

        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a JPush notification starts Main with NEW_TASK and CLEAR_TOP.
        opened(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void baiduBindIsPostedWithTheDeviceAndANotificationClickOpensMain() {
        StubServer server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // A nanoTime suffix makes the device id unique, so registrations from other tests are not
        // matched.
        String device = "device-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        MyPushMessageReceiver receiver = new MyPushMessageReceiver();
        // This bind has a non-zero error code. The count of exactly one post for this device at
        // the end shows that only the bind with code 0 was posted.
        receiver.onBind(app, 30607, "app", "failed-user", "failed-channel", "r1");
        receiver.onBind(app, 0, "app", "user-1", "channel-1", "r2");

        TestServer.waitFor(() -> bind(server, device) != null);
        Map<String, String> bind = bind(server, device);
        assertEquals("user-1", bind.get("push_user_id"));
        assertEquals("channel-1", bind.get("push_channel_id"));
        assertEquals("3", bind.get("device_type"));
        assertEquals(1, server.received("POST push/register").stream().filter(p -> device.equals(p.get("device_id"))).count());

        receiver.onNotificationClicked(app, "title", "text", "{}");
        // A click on this receiver's notification starts Main with CLEAR_TASK rather than
        // CLEAR_TOP.
        opened(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private static Intent registration(String id) {
        return new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, id);
    }

    /**
     * First push/register post for this device, or null. waitFor polls it until it is non-null.
     */
    private static Map<String, String> bind(StubServer server, String device) {
        return server.received("POST push/register").stream().filter(p -> device.equals(p.get("device_id")))
                .findFirst().orElse(null);
    }

    private static void opened(int flags) {
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masking requires every given flag to be set, while other flags may also be present.
        assertTrue((main.getFlags() & flags) == flags);
    }
}
