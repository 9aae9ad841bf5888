package com.oblanor.android.microloan.activity.repay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.SplashActivity;
import com.oblanor.android.microloan.api.CaptchaParams.CaptchaService;
import com.oblanor.android.microloan.api.LoanRepayParams;
import com.oblanor.android.microloan.api.RepaymentConfirmParams;
import com.oblanor.android.microloan.api.RepaymentParams;
import com.oblanor.android.microloan.dialog.LoadingDialog;
import com.oblanor.android.microloan.model.OrderRecord;
import com.oblanor.android.microloan.model.RepayType;
import com.oblanor.android.microloan.model.ResultStatus;
import com.oblanor.android.microloan.model.StatusResult;
import com.oblanor.android.microloan.ui.LabelEditTextView;
import com.oblanor.android.microloan.ui.LabelValueView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The user's steps in the current-loan and repayment tests: the app started as Android starts it
 * for a user whose loan the stand-in server keeps, then taps, typing and what the screens show.
 */
public final class LoanSteps {
    public static final String CARD = "6222020000000000000";
    /** The phone that the bank keeps for the repay card. */
    public static final String PHONE = "13700000000";
    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<Activity, ActivityController<?>>();

    private LoanSteps() {
    }

    /** A repay card bound before (its reserved phone 13700000000). */
    public static void repayCardBound(Fixtures f, String cardNo) {
        Fixtures.<OrderRecord>ok(cb -> f.api.bindRepayCard(cardNo, PHONE, cb));
    }

    /** A new 1000-yuan 14-day application (the last one ended), through the API. */
    public static void appliedAgain(Fixtures f) {
        f.requestSms(CaptchaService.apply_loan);
        Fixtures.done(cb -> f.api.submitApply(new LoanRepayParams(14, 100000, 109000, 0, 0, 0,
                f.server.lastSmsCode(f.phone)), cb));
    }

    /** A repayment made outside the app (the bank's own channel), through the API. */
    public static void repaidElsewhere(Fixtures f, int amount, RepayType type) {
        OrderRecord card = Fixtures.ok(cb -> f.api.bindRepayCard(CARD, PHONE, cb));
        long payment = Fixtures.ok(cb -> f.api.requestRepaySms(new RepaymentParams(card.getCustomerId(), amount, type), cb));
        StatusResult paid = Fixtures.ok(cb -> f.api.payRepayment(new RepaymentConfirmParams(payment, amount,
                f.server.lastSmsCode(PHONE), type), cb));
        assertEquals(ResultStatus.SUCC, paid.getStatus());
    }

    /**
     * The app's start for the fixture user, logged in on this device: Splash (which loads the
     * account and the loan), then Main.
     */
    public static MainActivity openApp() {
        AppState state = AppState.getInstance();
        SCREENS.clear();
        state.setFirstBoot(false);
        state.setLoggedIn(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        Robolectric.setupActivity(SplashActivity.class);
        return next(MainActivity.class);
    }

    /** A tap, then the main looper runs (ButterKnife takes one tap per looper pass). */
    public static void click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T tap(Activity screen, int button, Class<T> next) {
        click(screen, button);
        return next(next);
    }

    /** Taps "send code", waits for the server's captcha image and types its code. */
    public static void sendCode(AppCompatActivity screen, Fixtures f, String phone) {
        click(screen, R.id.btn_sms_code);
        screen.getSupportFragmentManager().executePendingTransactions();
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("capcha").getView();
        ImageView image = (ImageView) dialog.findViewById(R.id.iv_image_code);
        TestServer.waitFor(() -> image.getDrawable() != null);
        ((EditText) dialog.findViewById(R.id.et_image_code)).setText(f.server.captchaText(phone));
        dialog.findViewById(R.id.btn_confirm).performClick();
        TestServer.waitFor(() -> !screen.findViewById(R.id.btn_sms_code).isEnabled());
    }

    public static void type(Activity screen, int field, String text) {
        View view = screen.findViewById(field);
        EditText edit = view instanceof LabelEditTextView ? ((LabelEditTextView) view).getEditText() : (EditText) view;
        edit.setText(text);
    }

    /** The text a view shows (a labelled row's value). */
    public static String text(View root, int id) {
        View view = root.findViewById(id);
        if (view instanceof LabelValueView || view instanceof LabelEditTextView) {
            view = view.findViewById(view instanceof LabelValueView ? R.id.tv_value : R.id.et_value);
        }
        return ((TextView) view).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    /** Waits for the screen the app opens next (after the server's answer) and starts it. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        SCREENS.put(controller.get(), controller);
        return controller.get();
    }

    /** Back on a screen that another one covered: it stops, then starts and resumes again. */
    public static void backTo(Activity screen) {
        SCREENS.get(screen).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextIntent() {
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void toast(String expected) {
        TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The dialog shown last (other than the loading spinner), once it shows. */
    public static Dialog dialog() {
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Runs the main looper one task at a time with the clock moving on (at least 16 ms a task)
     * until the condition holds and nothing is due within a second: the pull-to-refresh header
     * scrolls by posting itself again until its scroller's time is up, so idling the looper
     * without moving the clock would never end.
     */
    public static void settle(BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int steps = 0, waits = 0; steps < 20000 && waits < 1000; steps++) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            long now = SystemClock.uptimeMillis();
            if (next != 0 && next - now < 1000) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(16, next - now)));
                looper.runOneTask();
            } else if (done.getAsBoolean()) {
                return;
            } else {
                try {
                    waits++;
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        fail("the screen did not settle");
    }

    public static void assertShows(Activity screen, int id, String expected) {
        TestServer.waitFor(() -> expected.equals(text(screen, id)));
        assertEquals(expected, text(screen, id));
    }
}
