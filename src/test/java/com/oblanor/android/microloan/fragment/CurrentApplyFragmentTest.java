/*
 * Drives Main's first fragment, CurrentApplyFragment, through the loan states the stub server
 * produces, checking status texts, amounts and which buttons show. The server's clock and API
 * calls (through Fixtures and LoanSteps) change the loan. The page only sees a change after pull()
 * drags its PtrFrameLayout down and waits for the reload. Button taps are checked by the intent or
 * dialog they start.
 */
package com.oblanor.android.microloan.fragment;

import static com.oblanor.android.microloan.activity.repay.LoanSteps.appliedAgain;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.next;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.nextIntent;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.openApp;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.repaidElsewhere;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.settle;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.apply.LoanActivity;
import com.oblanor.android.microloan.activity.repay.LoanSteps;
import com.oblanor.android.microloan.activity.user.LendCardActivity;
import com.oblanor.android.microloan.api.PersonalInfoParams;
import com.oblanor.android.microloan.model.RepayStatus;
import com.oblanor.android.microloan.model.RepayType;
import com.oblanor.android.microloan.model.TimedResult;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Main's loan page as the stand-in server moves the loan on: what each state shows, a pull
 * reloading it, and where its buttons lead.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentApplyFragmentTest {
    /**
     * One day in milliseconds, used as the server's review delay.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void followsTheLoanFromReviewToPayoutOnEachPull() {
        Fixtures f = new Fixtures();
        f.submittedLoan();
        // Cancelling first lets appliedAgain start a new application, and setting the delay before
        // it keeps the new application in review until the server clock moves a day.
        Fixtures.done(f.api::cancelApply);
        f.server.setReviewDelayMillis(DAY);
        appliedAgain(f);
        View page = page(openApp());

        shows(page, "审核中", "您的申请正在审核中，请耐心等待");
        assertEquals("借款期限 14天", text(page, R.id.tv_date_title) + " " + text(page, R.id.tv_date_value));
        assertEquals("1000.00", text(page, R.id.tv_apply_amount));
        assertEquals("应还金额 1090.00", text(page, R.id.tv_dest_amount_title) + " " + text(page, R.id.tv_dest_amount_value));
        assertEquals("中国工商银行 " + LoanSteps.CARD, text(page, R.id.tv_bank_name) + " " + text(page, R.id.tv_card_no));
        assertTrue(page.findViewById(R.id.btn_cancel_apply).isShown());
        assertFalse(page.findViewById(R.id.btn_apply_operation).isShown());

        // A day later the review is done and the loan waits for the lending card to be verified;
        // cancelling is still offered.
        f.server.advanceClockDays(1);
        pull(page, "待验证银行卡");
        assertEquals("验证放款银行卡", text(page, R.id.btn_apply_operation));
        assertTrue(page.findViewById(R.id.btn_cancel_apply).isShown());

        // Authorised through the API rather than the page's button; the page shows the approval
        // only after the next pull.
        authorise(f);
        pull(page, "审核通过");
        assertFalse(page.findViewById(R.id.btn_apply_operation).isShown());
        assertFalse(page.findViewById(R.id.btn_cancel_apply).isShown());

        // One more day pays the loan out; the due-date counter stays hidden at this point.
        f.server.advanceClockDays(1);
        pull(page, "已放款");
        assertEquals("借款已打入您的银行卡，请按时还款", text(page, R.id.tv_status_info));
        assertEquals("立即还款", text(page, R.id.btn_apply_operation));
        assertEquals("到期日", text(page, R.id.tv_date_title));
        assertFalse(page.findViewById(R.id.ll_due_date_counter).isShown());

        // Twelve more days leave 14 - 12 = 2 days to the due date; the counter appears after the
        // reload, so the test waits for it.
        f.server.advanceClockDays(12);
        pull(page, "已放款");
        TestServer.waitFor(() -> page.findViewById(R.id.ll_due_date_counter).isShown());
        assertEquals("距离还款日 2天", text(page, R.id.tv_due_day_counter_title) + " " + text(page, R.id.tv_due_day_counter_value));
        assertEquals("您的借款即将到期，请按时还款", text(page, R.id.tv_status_info));
    }

    @Test
    public void anOverdueLoanShowsItsPenaltyThenWhatWasPaidUntilItIsRepaid() {
        Fixtures f = new Fixtures();
        // lentLoan starts 14 days before the due date, so moving the clock 17 days makes the loan
        // 3 days overdue.
        f.lentLoan();
        View page = page(openApp());
        shows(page, "已放款", "借款已打入您的银行卡，请按时还款");
        assertFalse(page.findViewById(R.id.ll_penalty_amount).isShown());
        assertFalse(page.findViewById(R.id.ll_paid_amount).isShown());

        f.server.advanceClockDays(17);
        pull(page, "已逾期");
        assertEquals("您已逾期多日，请立即还款以免影响信用", text(page, R.id.tv_status_info));
        assertEquals("逾期天数 3天", text(page, R.id.tv_due_day_counter_title) + " " + text(page, R.id.tv_due_day_counter_value));
        // 0.1% and 0.5% of the principal for each of the three days
        assertTrue(page.findViewById(R.id.ll_penalty_amount).isShown());
        // 3.00 + 15.00 = 18.00 of penalty on the 1000.00 principal, so 1090.00 + 18.00 = 1108.00
        // is due.
        assertEquals("18.00", text(page, R.id.tv_penalty_amount));
        assertEquals("1108.00", text(page, R.id.tv_dest_amount_value));

        // A partial payment of 50000 shows as 500.00 paid, leaving 1108.00 - 500.00 = 608.00.
        repaidElsewhere(f, 50000, RepayType.PARTIAL);
        pull(page, "部分还款");
        assertTrue(page.findViewById(R.id.ll_paid_amount).isShown());
        assertEquals("500.00", text(page, R.id.tv_paid_amount));
        assertEquals("剩余应还 608.00", text(page, R.id.tv_dest_amount_title) + " " + text(page, R.id.tv_dest_amount_value));

        // Paying exactly the 60800 left settles the loan, and the penalty and expected-amount rows
        // hide.
        repaidElsewhere(f, 60800, RepayType.FULL);
        pull(page, "已还清");
        assertEquals("您的借款已全部还清", text(page, R.id.tv_status_info));
        assertEquals("还款日期", text(page, R.id.tv_date_title));
        assertFalse(page.findViewById(R.id.ll_penalty_amount).isShown());
        assertFalse(page.findViewById(R.id.ll_expected_repay_amount).isShown());
        assertEquals("重新申请", text(page, R.id.btn_apply_operation));
    }

    @Test
    public void aCanceledOrRejectedLoanOffersToApplyAgainOrChangeTheCard() {
        Fixtures f = new Fixtures();
        f.submittedLoan();
        // Cancelling straight after submitting gives the 已取消 state.
        Fixtures.done(f.api::cancelApply);
        View page = page(openApp());
        shows(page, "已取消", "您的借款申请已取消");
        assertFalse(page.findViewById(R.id.btn_cancel_apply).isShown());
        assertTrue(page.findViewById(R.id.btn_modify_card).isShown());
        tapPage(page, R.id.btn_modify_card);
        Intent card = nextIntent();
        assertEquals(LendCardActivity.class.getName(), card.getComponent().getClassName());
        // The card screen is opened with EXTRA_FROM 1 from this page.
        assertEquals(1, card.getIntExtra("EXTRA_FROM", 0));

        // an applicant under 18 on the day of the review is turned down
        PersonalInfoParams minor = new PersonalInfoParams();
        minor.setName("张小");
        minor.setIdentityId("110101201503070018");
        minor.setProvinceId(1);
        minor.setCityId(1);
        minor.setCountyId(2802);
        minor.setAddress("东长安街1号");
        Fixtures.done(cb -> f.api.updatePersonal(minor, cb));
        // The new personal info is stored before the new application, so that application's review
        // turns it down; tapping 重新申请 then opens LoanActivity.
        appliedAgain(f);
        pull(page, "审核未通过");
        assertEquals("很抱歉，您的申请未通过审核", text(page, R.id.tv_status_info));
        assertTrue(page.findViewById(R.id.btn_modify_card).isShown());
        assertEquals("重新申请", text(page, R.id.btn_apply_operation));
        assertTrue(page.findViewById(R.id.btn_apply_operation).isShown());
        tapPage(page, R.id.btn_apply_operation);
        next(LoanActivity.class);
    }

    @Test
    public void theHotlineDialsTheServicePhoneOnceConfirmed() {
        Fixtures f = new Fixtures();
        // submittedLoan stops at 待验证银行卡, so the hotline row is tapped in that state.
        f.submittedLoan();
        MainActivity main = openApp();
        View page = page(main);
        shows(page, "待验证银行卡", "请验证您的放款银行卡");
        tapPage(page, R.id.ll_hotline);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    // ---- the loan page

    private static View page(MainActivity main) {
        // Takes Main's fragment at index 0 to be the loan page; the assertion fails if it is
        // another fragment.
        Object fragment = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof CurrentApplyFragment);
        return ((CurrentApplyFragment) fragment).getView();
    }

    private static void shows(View page, String status, String info) {
        // Waits for the status name because the loan arrives from the server, then checks the info
        // line at once.
        TestServer.waitFor(() -> status.equals(text(page, R.id.tv_status_name)));
        assertEquals(info, text(page, R.id.tv_status_info));
    }

    private static void tapPage(View page, int button) {
        page.findViewById(button).performClick();
        // Idles the main looper so work posted by the click, such as starting an activity or
        // showing a dialog, runs before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the page down with a finger and waits for the reloaded loan's status, the header back up. */
    private static void pull(View page, String status) {
        PtrFrameLayout ptr = (PtrFrameLayout) page.findViewById(R.id.ptr_layout);
        // The content's resting top, which settle waits for the content to return to after the
        // refresh.
        int top = ptr.getContentView().getTop();
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        // Finger down at y 10, twenty moves 16 ms apart and each 40 px lower, then up at y 10 + 20
        // × 40 = 810, a drag long enough to start a refresh.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 810, 0));
        // Done only when the new status shows, refreshing has stopped and the content is back at
        // its old top, so the next step sees a still page.
        settle(() -> status.equals(text(page, R.id.tv_status_name)) && !ptr.isRefreshing()
                && ptr.getContentView().getTop() == top);
    }

    // ---- the server's side: the card authorisation through the API

    private static void authorise(Fixtures f) {
        // Card authorisation: a captcha text, then an SMS request whose session id, together with
        // the server's last code for the user's phone, authorises the receipt.
        String captcha = f.captcha();
        TimedResult sms = Fixtures.ok(cb -> f.api.verifyReceiptSms(f.phone, captcha, cb));
        Fixtures.<RepayStatus>ok(cb -> f.api.authorizeReceipt(sms.getSessionId(), f.server.lastSmsCode(f.phone), cb));
    }
}
