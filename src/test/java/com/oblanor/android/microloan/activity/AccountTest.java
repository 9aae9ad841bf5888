/*
 * Drives the account screens end to end under Robolectric against the test server: a test gets a
 * Fixtures, reaches a screen from Main's profile tab, types into fields and taps buttons, then
 * checks the toast, the next screen or AppState. Screen changes are taken with TestServer.follow
 * or Screens.next, and server answers are awaited with TestServer.waitFor, which runs the main
 * looper where the callbacks land. The helpers at the end set a session up or tear it down
 * directly through the API, so each test starts from the state it needs without walking the other
 * screens first.
 */
package com.oblanor.android.microloan.activity;

import static com.oblanor.android.microloan.activity.user.Screens.next;
import static com.oblanor.android.microloan.activity.user.Screens.text;
import static com.oblanor.android.microloan.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.loginregist.LoginActivity;
import com.oblanor.android.microloan.activity.loginregist.RegisterActivity;
import com.oblanor.android.microloan.activity.password.ForgetPasswordActivity;
import com.oblanor.android.microloan.activity.password.ForgetPasswordIdentifyActivity;
import com.oblanor.android.microloan.activity.password.ModifyPasswordActivity;
import com.oblanor.android.microloan.activity.password.ResetPasswordActivity;
import com.oblanor.android.microloan.activity.password.ResetPasswordSuccessActivity;
import com.oblanor.android.microloan.activity.user.UserSettingActivity;
import com.oblanor.android.microloan.api.LoginParams;
import com.oblanor.android.microloan.api.PushChannelParams;
import com.oblanor.android.microloan.dialog.ImageCodeDialog;
import com.oblanor.android.microloan.fragment.CurrentApplyFragment;
import com.oblanor.android.microloan.fragment.LoanFragment;
import com.oblanor.android.microloan.http.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The account screens from Main's profile tab: register, log in, reset a forgotten password, change
 * the password, log out; with the input checks and the server's refusals that they show.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerWithCaptchaAndSmsCodeReturnsToTheLoggedInProfile() {
        Fixtures f = new Fixtures();
        // Set before registering so that, once logged in, the app sends this channel and the
        // server can be checked to hold "push-<phone>" for this phone at the end.
        AppState.getInstance().setPushChannelId("push-" + f.phone);
        RegisterActivity register = tap(fromProfile(LoginActivity.class, R.id.btn_login), R.id.btn_register,
                RegisterActivity.class);
        View password = register.findViewById(R.id.et_password);
        // Seven digits are refused: the password field stays hidden until the phone number is
        // accepted, and the register tap shows the phone error at once, without a request.
        type(register, R.id.et_phone, "1391234");
        assertEquals(View.GONE, password.getVisibility());
        toast(register, R.id.btn_register, "手机号输入有误");
        type(register, R.id.et_phone, f.phone);
        assertEquals(View.VISIBLE, password.getVisibility());

        // A wrong captcha first: the server refuses it and sends no SMS, so lastSmsCode below is
        // the code sent after the right captcha.
        sendCode(register, f, false);
        toast("图形验证码错误");
        sendCode(register, f, true);
        TextView send = (TextView) register.findViewById(R.id.btn_sms_code);
        // The send button is disabled once the code has gone out, and its label turns into a
        // countdown of seconds, which the regex matches for any number.
        TestServer.waitFor(() -> !send.isEnabled());
        assertTrue(send.getText().toString().matches("重新获取\\d+s"));

        // Five characters are refused locally; "secret1" passes the same check.
        type(register, R.id.et_password, "12345");
        toast(register, R.id.btn_register, "密码输入有误");
        type(register, R.id.et_password, "secret1");
        // A three-digit SMS code is refused locally before any request is made.
        type(register, R.id.et_sms_code, "123");
        toast(register, R.id.btn_register, "短信验证码输入有误");
        // wrong() always returns a six-digit code that differs from the real one, so only the
        // server can refuse it.
        type(register, R.id.et_sms_code, wrong(f.server.lastSmsCode(f.phone)));
        click(register, R.id.btn_register);
        toast("短信验证码错误或已过期");
        type(register, R.id.et_sms_code, f.server.lastSmsCode(f.phone));
        click(register, R.id.btn_register);

        // A successful registration goes back to Main, already logged in, with the profile row
        // showing the phone.
        MainActivity main = next(MainActivity.class);
        assertTrue(AppState.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.userLinearLayout).getVisibility());
        assertEquals(f.phone, text(main, R.id.userCellphoneTextView));
        // The push channel is sent after login in the background, so the server is polled instead
        // of checked once.
        TestServer.waitFor(() -> f.server.pushChannels(f.phone).contains("push-" + f.phone));
    }

    @Test
    public void logInLoadsTheCurrentLoanAndAWrongPasswordShowsTheServersMessage() {
        Fixtures f = new Fixtures();
        f.submittedLoan();
        // Drops the cookies and AppState session left by the set-up, so the login screen starts
        // logged out.
        loggedOut();
        LoginActivity login = fromProfile(LoginActivity.class, R.id.btn_login);
        // Dropping the first digit makes the number one digit short, which the local check
        // refuses.
        type(login, R.id.et_phone, f.phone.substring(1));
        toast(login, R.id.btn_login, "手机号有误");
        type(login, R.id.et_phone, f.phone);
        type(login, R.id.et_password, "short");
        toast(login, R.id.btn_login, "密码有误");
        // Long enough to pass the local check, so the refusal comes from the server and AppState
        // stays logged out.
        type(login, R.id.et_password, "secret2");
        click(login, R.id.btn_login);
        toast("手机号或密码错误");
        assertFalse(AppState.getInstance().isLoggedIn());

        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        // By the time Main opens, login has filled in the account and the current loan, so Main's
        // first page is the current-loan fragment.
        MainActivity main = next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(AppState.getInstance().getAccount().getVerified());
        assertNotNull(AppState.getInstance().getCurrentLoan());
        assertTrue(page(main) instanceof CurrentApplyFragment);
        assertEquals(f.phone, text(main, R.id.userCellphoneTextView));
    }

    @Test
    public void resetAForgottenPasswordThroughSmsAndIdCheck() {
        Fixtures f = new Fixtures();
        f.register();
        f.fillPersonal();
        // The account and the saved phone are what the forgotten-password screen reads to fill in
        // the number.
        AppState.getInstance().setAccount(Fixtures.ok(f.api::getUserInfo));
        AppState.getInstance().savePhone();
        loggedOut();
        LoginActivity login = fromProfile(LoginActivity.class, R.id.btn_login);
        ForgetPasswordActivity forget = tap(login, R.id.tv_forget_pwd, ForgetPasswordActivity.class);
        // the phone this device last logged in with is filled in and can be sent a code at once
        assertEquals(f.phone, text(forget, R.id.et_phone));
        sendCode(forget, f, true);
        TestServer.waitFor(() -> !forget.findViewById(R.id.btn_sms_code).isEnabled());
        // Next stays disabled while the SMS code field is empty.
        assertFalse(forget.findViewById(R.id.btn_next).isEnabled());
        type(forget, R.id.et_sms_code, wrong(f.server.lastSmsCode(f.phone)));
        click(forget, R.id.btn_next);
        toast("短信验证码错误或已过期");
        type(forget, R.id.et_sms_code, f.server.lastSmsCode(f.phone));
        click(forget, R.id.btn_next);

        ForgetPasswordIdentifyActivity identify = next(ForgetPasswordIdentifyActivity.class);
        // The first identity number is refused by the server as not matching the account; the
        // second is accepted.
        type(identify, R.id.et_identity_id, "11010119900307003X");
        click(identify, R.id.btn_next);
        toast("身份证号与账户信息不符");
        type(identify, R.id.et_identity_id, "110101199003070011");
        click(identify, R.id.btn_next);

        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, R.id.et_new_password, "newpass1");
        // A confirmation that differs from the new password is caught locally, with no request.
        type(reset, R.id.et_new_password_confirm, "newpass2");
        toast(reset, R.id.btn_confirm, "两次输入不一致");
        type(reset, R.id.et_new_password_confirm, "newpass1");
        click(reset, R.id.btn_confirm);
        ResetPasswordSuccessActivity success = next(ResetPasswordSuccessActivity.class);
        assertTrue(reset.isFinishing());
        click(success, R.id.pwdsuccess_confirm);

        // The success screen's confirm goes back to Main logged out, which shows the not-logged-in
        // row.
        MainActivity main = TestServer.follow(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_not_login).getVisibility());
        // Checked through the API, not the screens: a null msg means the login was accepted, so
        // the old password fails and the new one works.
        assertEquals("手机号或密码错误", logIn(f, "secret1").msg);
        assertEquals(null, logIn(f, "newpass1").msg);
    }

    @Test
    public void changePasswordFromSettingsNeedsTheOldOne() {
        // Logged in through the API, so the test starts at the settings screen without the login
        // screens.
        Fixtures f = loggedIn();
        ModifyPasswordActivity modify = tap(fromProfile(UserSettingActivity.class, R.id.ll_account),
                R.id.setting_change_pw, ModifyPasswordActivity.class);
        type(modify, R.id.et_old_password, "secret1");
        // A five-character new password is refused locally, before the old password is ever sent.
        type(modify, R.id.et_new_password, "new12");
        toast(modify, R.id.btn_confirm, "请输入最少6位密码");
        // With a valid new password the request reaches the server, which refuses the wrong old
        // one.
        type(modify, R.id.et_old_password, "secret9");
        type(modify, R.id.et_new_password, "newpass1");
        click(modify, R.id.btn_confirm);
        toast("原密码错误");
        type(modify, R.id.et_old_password, "secret1");
        click(modify, R.id.btn_confirm);

        // After a password change the app is logged out, and only the new password logs in again.
        click(next(ResetPasswordSuccessActivity.class), R.id.pwdsuccess_confirm);
        TestServer.follow(MainActivity.class);
        assertFalse(AppState.getInstance().isLoggedIn());
        assertEquals(null, logIn(f, "newpass1").msg);
        assertEquals("手机号或密码错误", logIn(f, "secret1").msg);
    }

    @Test
    public void logOutFromSettingsEndsTheSessionEverywhere() throws Exception {
        Fixtures f = loggedIn();
        // The session cookie is read before logout so it can be replayed afterwards, outside the
        // app, to show the server ended it.
        String session = ApiClient.getInstance(RuntimeEnvironment.getApplication()).getCookieStore().getCookies()
                .stream().filter(c -> c.getName().equals("login_sess")).findFirst().get().getValue();
        // A file in the app's photo folder on external storage; logout must delete it.
        File photos = new File(Environment.getExternalStorageDirectory(), "51jiuji/id.jpg");
        photos.getParentFile().mkdirs();
        assertTrue(photos.createNewFile());
        UserSettingActivity settings = fromProfile(UserSettingActivity.class, R.id.ll_account);
        click(settings, R.id.setting_logout);

        MainActivity main = next(MainActivity.class);
        assertFalse(AppState.getInstance().isLoggedIn());
        assertFalse(photos.exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_not_login).getVisibility());
        assertTrue(page(main) instanceof LoanFragment);
        // Removing the push channel happens in the background after logout, so it is polled.
        TestServer.waitFor(() -> !f.server.pushChannels(f.phone).contains("push-" + f.phone));
        // A plain HttpURLConnection carries only the old cookie set by hand, not the app's cookie
        // store; the 401 shows the server no longer accepts that session.
        HttpURLConnection info = (HttpURLConnection) new URL(f.server.baseUrl() + "m/user/info").openConnection();
        info.setRequestProperty("Cookie", "login_sess=" + session);
        assertEquals(401, info.getResponseCode());
    }

    // ---- the user's steps

    /** Opens Main logged in or out as AppState says, goes to the profile tab and taps a row. */
    private static <T extends Activity> T fromProfile(Class<T> screen, int row) {
        // The phone-state permission is granted before Main starts, so Main runs as it would with
        // the permission already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        // Tab 1 is the profile tab, selected before the row is tapped.
        click(main, row);
        return TestServer.follow(screen);
    }

    /** A tap on a shown, enabled view, then the main looper runs (ButterKnife takes one tap per pass). */
    private static void click(Activity screen, int button) {
        // checkedPerformClick fails the test if the view is hidden or disabled; idling afterwards
        // lets the tap's handler run before the next tap.
        assertTrue(shadowOf((View) screen.findViewById(button)).checkedPerformClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a button and returns the screen it opens, failing if a different screen opens.
     */
    private static <T extends Activity> T tap(Activity screen, int button, Class<T> next) {
        click(screen, button);
        return TestServer.follow(next);
    }

    /** Taps "send code", waits for the server's captcha image and types its code (or a wrong one). */
    private static void sendCode(BaseActivity screen, Fixtures f, boolean right) {
        click(screen, R.id.btn_sms_code);
        // Runs the pending transaction so the captcha dialog fragment exists before it is looked
        // up by its tag.
        screen.getSupportFragmentManager().executePendingTransactions();
        ImageCodeDialog dialog = (ImageCodeDialog) screen.getSupportFragmentManager().findFragmentByTag("capcha");
        ImageView image = (ImageView) dialog.getView().findViewById(R.id.iv_image_code);
        // The image appears only after the server has made the captcha for this phone, so
        // captchaText is ready after this wait.
        TestServer.waitFor(() -> image.getDrawable() != null);
        ((EditText) dialog.getView().findViewById(R.id.et_image_code)).setText(right ? f.server.captchaText(f.phone) : "0000");
        // No idle here: callers wait for the toast or the disabled button that follows.
        assertTrue(shadowOf((View) dialog.getView().findViewById(R.id.btn_confirm)).checkedPerformClick());
    }

    /**
     * For local checks, whose toast is shown within the tap itself, so the latest toast is read at
     * once.
     */
    private static void toast(Activity screen, int button, String expected) {
        click(screen, button);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /**
     * For server refusals, whose toast arrives in a callback, so it is polled until it matches.
     */
    private static void toast(String expected) {
        TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Fragment page(MainActivity main) {
        // The first fragment is the page of Main's first tab.
        return main.getSupportFragmentManager().getFragments().get(0);
    }

    private static String wrong(String code) {
        // "000000" gives "111111"; any other code gives "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    // ---- set-up through the API

    private static Fixtures loggedIn() {
        // Registers a new user with its push channel stored through the API, then marks AppState
        // logged in.
        Fixtures f = new Fixtures();
        AppState.getInstance().setPushChannelId("push-" + f.phone);
        f.register();
        Fixtures.done(cb -> f.api.registerPush(new PushChannelParams("push-" + f.phone), cb));
        AppState.getInstance().setLoggedIn(true);
        return f;
    }

    private static void loggedOut() {
        // Clearing both the cookies and AppState's session makes the app and the server see a
        // logged-out user.
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).getCookieStore().clear();
        AppState.getInstance().clearSession();
    }

    private static Fixtures.Reply<Void> logIn(Fixtures f, String password) {
        // A login straight through the API, outside the app's screens; the reply's msg is null on
        // success.
        return Fixtures.send(cb -> f.api.login(new LoginParams(f.phone, password, ""), cb));
    }
}
