package com.oblanor.android.microloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.oblanor.android.microloan.database.DatabaseHelper;
import com.oblanor.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test helper: one stand-in server per JVM, with the app's API setting pointed at it. Each start
 * begins logged out (no session cookie) with an instant back-office review.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer start() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        freshDatabase();
        server.setReviewDelayMillis(0);
        AppState.getInstance().setApiUrl(server.baseUrl());
        com.oblanor.android.microloan.http.ApiClient.getInstance(RuntimeEnvironment.getApplication())
                .getCookieStore().clear();
        return server;
    }

    /**
     * The region database helper is a singleton holding the first test's context, so its rows
     * would leak from one test into the next: each test opens its own application's database.
     */
    public static void freshDatabase() {
        try {
            java.lang.reflect.Field instance = DatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the screen that the app opened last, once it has, and starts it as Android would. A
     * permission request is the system's dialog, not one of the app's screens: it is passed over.
     */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    opened[0] = intent;
                    return true;
                }
            }
            return false;
        });
        assertEquals(expected.getName(), opened[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, opened[0]).setup().get();
    }

    /** Runs the main looper (where loopj delivers its callbacks) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for the server's answer");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
