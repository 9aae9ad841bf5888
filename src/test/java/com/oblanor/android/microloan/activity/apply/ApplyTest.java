/*
 * Exercises the loan choice on Main's first page, the confirm-and-submit screen and cancelling
 * from the current-loan page, driven through the Screens helpers. Users are set up through the API
 * and then shown on the screens; server answers are awaited with TestServer.waitFor. The submit
 * test binds an invite code after pricing and clears the loan cache so the confirm screen uses
 * fresh figures, and it delays the back-office review so the submitted loan stays under review
 * while it is checked.
 */
package com.oblanor.android.microloan.activity.apply;

import static com.oblanor.android.microloan.activity.user.Screens.click;
import static com.oblanor.android.microloan.activity.user.Screens.loggedIn;
import static com.oblanor.android.microloan.activity.user.Screens.main;
import static com.oblanor.android.microloan.activity.user.Screens.next;
import static com.oblanor.android.microloan.activity.user.Screens.text;
import static com.oblanor.android.microloan.activity.user.Screens.toast;
import static com.oblanor.android.microloan.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.Util.MoneyFormatter;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.loginregist.LoginActivity;
import com.oblanor.android.microloan.activity.user.ApplyProgressActivity;
import com.oblanor.android.microloan.activity.user.ScoredItemsActivity;
import com.oblanor.android.microloan.api.LoanAmountParams;
import com.oblanor.android.microloan.dialog.ImageCodeDialog;
import com.oblanor.android.microloan.fragment.CurrentApplyFragment;
import com.oblanor.android.microloan.fragment.LoanFragment;
import com.oblanor.android.microloan.model.LoanState;
import com.oblanor.android.microloan.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Choosing a loan on Main's first page, confirming and submitting the application, and
 * cancelling it from the current-loan page.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

    @Test
    public void loggedOutTheChipsComeFromTheProductRangeAndApplyAsksForALogin() {
        // A fresh, logged-out start.
        TestServer.start();
        MainActivity main = main();
        ViewGroup days = (ViewGroup) main.findViewById(R.id.layout_loan_days);
        // The three day chips appear once the products have loaded.
        TestServer.waitFor(() -> days.getChildCount() == 3);
        // The first day chip reads 7 and the fourth amount chip 2000; the lowest repayment shown
        // is 510.00 for the first choice.
        assertEquals("7", text(days.getChildAt(0)));
        assertEquals("2000", text(((ViewGroup) main.findViewById(R.id.layout_loan_num)).getChildAt(3)));
        assertEquals("最低510.00", text(main, R.id.text_repayment_num_low_first));
        // Logged out, the reduce row is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layout_reduce).getVisibility());
        click(main, R.id.btn_apply);
        next(LoginActivity.class);
    }

    @Test
    public void loggedInAChoiceRecomputesTheFiguresAndApplyOpensTheProgressOrSavingScreen() {
        loggedIn(0);
        MainActivity main = main();
        ViewGroup days = (ViewGroup) main.findViewById(R.id.layout_loan_days);
        TestServer.waitFor(() -> days.getChildCount() == 3);
        // The second amount chip is 1000, raising the lowest repayment to 1020.00; the second day
        // chip then raises it to 1040.00.
        click(((ViewGroup) main.findViewById(R.id.layout_loan_num)).getChildAt(1));
        assertEquals("1000", text(main, R.id.text_loan_num));
        assertEquals("最低1020.00", text(main, R.id.text_repayment_num_low_first));
        click(days.getChildAt(1));
        assertEquals("最低1040.00", text(main, R.id.text_repayment_num_low_first));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_want_reduce).getVisibility());
        // Apply opens the progress screen; the reduce row opens the scored items.
        click(main, R.id.btn_apply);
        next(ApplyProgressActivity.class);
        click(main, R.id.layout_reduce);
        next(ScoredItemsActivity.class);
    }

    @Test
    public void withNoStepLeftApplyOpensTheConfirmScreenWhichSubmitsAfterCaptchaSmsAndAgreement() {
        // Registered only so that its phone can be bound as the invite code below.
        Fixtures inviter = new Fixtures();
        inviter.register();
        Fixtures f = loggedIn(6);
        // Scored items fetched for 100000 over 14 days before the screens are opened.
        Fixtures.<List<Task>>ok(cb -> f.api.getScoredItems(new LoanAmountParams(100000, 14), cb));
        // 60 * 1000 ms is one minute, long enough for the submitted loan to stay under review
        // while it is checked.
        f.server.setReviewDelayMillis(60 * 1000);
        MainActivity main = main();
        TestServer.waitFor(() -> ((ViewGroup) main.findViewById(R.id.layout_loan_days)).getChildCount() == 3);
        // an invite code bound after the plans were priced, as the invite screen does it
        Fixtures.done(cb -> f.api.bindInviteCode(inviter.phone, cb));
        // Without this the confirm screen could show figures priced before the invite code was
        // bound.
        AppState.getInstance().invalidateLoanCache();
        click(main, R.id.btn_apply);
        ApplyConfirmActivity confirm = next(ApplyConfirmActivity.class);
        // Waits until the confirm screen has loaded its figures.
        TestServer.waitFor(() -> !value(confirm, R.id.lv_repay_amount).isEmpty());
        assertEquals("500.00元", value(confirm, R.id.lv_apply_amount));
        assertEquals("7天", value(confirm, R.id.lv_apply_days));
        // Kept to compare with the schedule screen and with the server's planned total.
        String total = value(confirm, R.id.lv_repay_amount);
        click(confirm, R.id.btn_repay_detail);
        RepayScheduleActivity detail = next(RepayScheduleActivity.class);
        TestServer.waitFor(() -> total.equals(text(detail, R.id.tv_total_dest_amount)));
        // A three-digit code is refused before the captcha and SMS steps.
        type(confirm, R.id.et_sms_code, "123");
        click(confirm, R.id.btn_submit);
        toast("短信验证码输入有误");

        // The captcha step, as in AccountTest's sendCode, written inline here.
        click(confirm, R.id.btn_sms_code);
        confirm.getSupportFragmentManager().executePendingTransactions();
        ImageCodeDialog dialog = (ImageCodeDialog) confirm.getSupportFragmentManager().findFragmentByTag("capcha");
        ImageView image = (ImageView) dialog.getView().findViewById(R.id.iv_image_code);
        TestServer.waitFor(() -> image.getDrawable() != null);
        ((EditText) dialog.getView().findViewById(R.id.et_image_code)).setText(f.server.captchaText(f.phone));
        click(dialog.getView().findViewById(R.id.btn_confirm));
        TestServer.waitFor(() -> !confirm.findViewById(R.id.btn_sms_code).isEnabled());
        type(confirm, R.id.et_sms_code, f.server.lastSmsCode(f.phone));
        click(confirm, R.id.btn_submit);
        // Submitting is refused until the agreement box is ticked.
        toast("请选择同意借款协议");
        click(confirm, R.id.cb_agree_contract);
        click(confirm, R.id.btn_submit);

        MainActivity current = next(MainActivity.class);
        assertTrue(page(current) instanceof CurrentApplyFragment);
        assertEquals(current.getString(R.string.apply_status_name_audit), text(current, R.id.tv_status_name));
        assertEquals(LoanState.REVIEWING, AppState.getInstance().getCurrentLoan().getState());
        // The server's planned total, formatted as the screen formats it, equals the figure the
        // confirm screen showed.
        assertEquals(total, MoneyFormatter.formatYuan(Fixtures.ok(f.api::getCurrentApply).getPlanned().getTotal()));
    }

    @Test
    public void cancelFromTheCurrentLoanAfterConfirmingShowsTheLoanChoiceAgain() {
        Fixtures f = new Fixtures();
        // The account and current loan are loaded from the server, so Main opens on the
        // current-loan page.
        f.submittedLoan();
        AppState state = AppState.getInstance();
        state.setLoggedIn(true);
        state.setAccount(Fixtures.ok(f.api::getUserInfo));
        state.setCurrentLoan(Fixtures.ok(f.api::getCurrentApply));
        MainActivity main = main();
        assertTrue(page(main) instanceof CurrentApplyFragment);

        // The negative button closes the question without cancelling.
        click(main, R.id.btn_cancel_apply);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定要取消申请吗?", text(ask.findViewById(R.id.message)));
        click(ask.findViewById(R.id.negative));
        assertFalse(ask.isShowing());
        click(main, R.id.btn_cancel_apply);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        // Cancelling runs in the background; Main swaps back to the loan choice when it completes.
        TestServer.waitFor(() -> page(main) instanceof LoanFragment);
        assertTrue(state.isLoggedIn());
        // The cancellation notice is searched among all shown dialogs, since it need not be the
        // latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> "您的借款已经取消".equals(text(d.findViewById(R.id.message)))));
        assertEquals(LoanState.CANCELED, Fixtures.ok(f.api::getCurrentApply).getState());
    }

    private static String value(ApplyConfirmActivity confirm, int row) {
        // Each row is a layout whose tv_value child holds the figure.
        return text(confirm.findViewById(row).findViewById(R.id.tv_value));
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().get(0);
    }
}
