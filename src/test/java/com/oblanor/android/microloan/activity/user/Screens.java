package com.oblanor.android.microloan.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.api.BankCardParams;
import com.oblanor.android.microloan.api.WorkInfoParams;
import com.oblanor.android.microloan.model.ContactInfo2;
import com.oblanor.android.microloan.model.PageRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Test helper for the application steps: a logged-in user of the stand-in server, Main, and a
 * user's taps, typing and list picks on the screens.
 */
public final class Screens {
    private Screens() {
    }

    /** A registered user, logged in on the app with the account loaded, and the first steps filled. */
    public static Fixtures loggedIn(int stepsFilled) {
        Fixtures f = new Fixtures();
        f.register();
        String[] steps = {"personal", "isp", "finance", "contact", "photo", "card"};
        for (String step : Arrays.asList(steps).subList(0, stepsFilled)) fill(f, step);
        AppState.getInstance().setLoggedIn(true);
        AppState.getInstance().setAccount(Fixtures.ok(f.api::getUserInfo));
        return f;
    }

    private static void fill(Fixtures f, String step) {
        switch (step) {
            case "personal":
                f.fillPersonal();
                break;
            case "isp":
                Fixtures.done(f.api::submitIsp);
                break;
            case "finance":
                WorkInfoParams work = new WorkInfoParams();
                work.setOccupation("学生");
                Fixtures.done(cb -> f.api.updateFinance(work, cb));
                break;
            case "contact":
                Fixtures.done(cb -> f.api.updateContacts(Arrays.asList(new ContactInfo2("李四", "13600000001", 1),
                        new ContactInfo2("王五", "13600000002", 6)), cb));
                break;
            case "photo":
                Fixtures.<String>ok(cb -> {
                    try {
                        f.api.uploadIdPhoto(Fixtures.jpeg(), cb);
                    } catch (FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
                break;
            default:
                Fixtures.<PageRequest>ok(cb -> f.api.bindLendCard(new BankCardParams("6222020000000000000", 1, 1), cb));
        }
    }

    /** The app's Main screen, with the permissions that the user grants when asked. */
    public static MainActivity main() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // a user acts once the loan tab (when it is shown) has priced its products
        TextView repayment = (TextView) main.findViewById(R.id.text_repayment_num_low_first);
        if (repayment != null) {
            TestServer.waitFor(() -> repayment.getText().toString().startsWith("最低"));
        }
        return main;
    }

    /** A tap on a shown, enabled view (else it throws), then the main looper runs. */
    public static void click(View view) {
        shadowOf(view).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    /** The screen that the app opens next, once the server's answer has come. */
    public static <T extends Activity> T next(Class<T> screen) {
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return TestServer.follow(screen);
    }

    public static void toast(String expected) {
        TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a row that opens a list, picks the entry at position and hands the choice back. */
    public static void pick(Activity screen, View row, int position) {
        click(row);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GeneralListActivity.class.getName(), request.getComponent().getClassName());
        GeneralListActivity list = Robolectric.buildActivity(GeneralListActivity.class, request).setup().get();
        ListView items = (ListView) list.findViewById(R.id.list_view);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        assertTrue(list.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
