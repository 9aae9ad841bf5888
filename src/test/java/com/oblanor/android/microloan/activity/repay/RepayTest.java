/*
 * Drives repayment of a lent loan through the screens under Robolectric: the repayment-type
 * choice, binding or changing the repay card, the SMS-confirmed payment and the result screen,
 * then back to Main. The LoanSteps helpers and the private steps below share one path. repayFrom
 * leads from Main to the choice screen, and pay reads the code the server sent to the repay card's
 * phone and submits it. The server's clock, review delay and the card bound decide which outcome
 * each test sees. Two tests start RepayDetailActivity directly with its intent extras, to check
 * its breakdown and its error toasts.
 */
package com.oblanor.android.microloan.activity.repay;

import static com.oblanor.android.microloan.activity.repay.LoanSteps.CARD;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.PHONE;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.click;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.next;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.nextIntent;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.openApp;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.repayCardBound;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.tap;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.text;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.toast;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.SeekBar;

import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.Util.DateUtils;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.apply.ContractActivity;
import com.oblanor.android.microloan.activity.apply.RepayScheduleActivity;
import com.oblanor.android.microloan.model.Loan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Repaying the current loan from Main: in full, in part, by rolling it over; with the repay card
 * bound or changed on the way and the results that the server's answers give.
 */
@RunWith(RobolectricTestRunner.class)
public class RepayTest {

    @Test
    public void repayInFullBindsARepayCardFirstAndCompletesTheLoan() {
        Fixtures f = new Fixtures();
        f.lentLoan();
        RepaymentTypeActivity choice = repayFrom(openApp());
        // The fixture loan totals 1090.00; the rollover figure of 90.00 is that total less the
        // 1000.00 principal.
        assertEquals("￥1090.00", text(choice, R.id.tv_repay_amount_full));
        assertEquals("￥100.00 最低还款100.00元", text(choice, R.id.tv_repay_amount_partial) + " " + text(choice, R.id.tv_repay_info_partial));
        assertEquals("￥90.00 展期后还款日延后14天", text(choice, R.id.tv_repay_amount_rollover) + " " + text(choice, R.id.tv_repay_info_rollover));

        RepayBindCardActivity bind = tap(choice, R.id.ll_repay_full, RepayBindCardActivity.class);
        type(bind, R.id.et_card_no, CARD);
        // A phone starting with 2 fails the format check, which shows the message and keeps next
        // disabled.
        type(bind, R.id.et_phone, "23800000000");
        assertEquals("手机号格式不正确", text(bind, R.id.tv_message));
        assertFalse(bind.findViewById(R.id.btn_next).isEnabled());
        type(bind, R.id.et_phone, PHONE);
        RepayCardInfoActivity card = tap(bind, R.id.btn_next, RepayCardInfoActivity.class);
        // The bind screen finishes as the card info screen opens, so going back does not return to
        // it.
        assertTrue(bind.isFinishing());
        assertEquals("中国工商银行借记卡 (***0000)", text(card, R.id.tv_bank_info));

        RepayResultActivity result = pay(f, tap(card, R.id.bt_next, RepayActivity.class), "1090.00元");
        TestServer.waitFor(() -> "还款成功".equals(text(result, R.id.tv_pay_status)));
        // A full repayment leaves 0.00 owed, and on success the hotline button is hidden.
        assertEquals("0.00元", text(result, R.id.lv_left_amount));
        assertEquals("中国工商银行 " + CARD, text(result, R.id.lv_repay_card));
        assertFalse(result.findViewById(R.id.btn_hotline).isShown());

        MainActivity main = tap(result, R.id.btn_done, MainActivity.class);
        TestServer.waitFor(() -> "已还清".equals(text(main, R.id.tv_status_name)));
    }

    @Test
    public void repayInPartWithTheSliderBetweenTheServersBoundsLeavesTheRestOwed() {
        Fixtures f = new Fixtures();
        f.lentLoan();
        repayCardBound(f, CARD);
        PartialConfirmActivity partial = tap(repayFrom(openApp()), R.id.ll_repay_partial, PartialConfirmActivity.class);
        // The bounds come from the server after the screen opens, so the test waits for the
        // maximum to fill in before reading both.
        TestServer.waitFor(() -> !text(partial, R.id.tv_repay_partial_max).isEmpty());
        assertEquals("￥100.00 - ￥1090.00", text(partial, R.id.tv_repay_partial_min) + " - " + text(partial, R.id.tv_repay_partial_max));
        assertEquals("100.00元", text(partial, R.id.tv_repay_partial_amount));
        ((SeekBar) partial.findViewById(R.id.repay_seekBar)).setProgress(54321);
        // With the slider moved, 600.00 of the 1090.00 owed is paid, which leaves 490.00 (1090 -
        // 600).
        assertEquals("￥600.00", text(partial, R.id.tv_repay_partial_current_amount));
        assertEquals("490.00元", text(partial, R.id.tv_repay_partial_left_amount));

        RepayCardInfoActivity card = tap(partial, R.id.repay_part_next, RepayCardInfoActivity.class);
        RepayResultActivity result = pay(f, tap(card, R.id.bt_next, RepayActivity.class), "600.00元");
        TestServer.waitFor(() -> "还款成功".equals(text(result, R.id.tv_pay_status)));
        assertEquals("490.00元", text(result, R.id.lv_left_amount));

        MainActivity main = tap(result, R.id.btn_done, MainActivity.class);
        // After the part payment, Main shows 490.00 still owed and 600.00 already paid.
        TestServer.waitFor(() -> "490.00".equals(text(main, R.id.tv_dest_amount_value)));
        assertEquals("剩余应还", text(main, R.id.tv_dest_amount_title));
        assertEquals("600.00", text(main, R.id.tv_paid_amount));
    }

    @Test
    public void rollingOverWithTheContractsAgreedPaysTheFeesAndMovesTheDueDate() {
        Fixtures f = new Fixtures();
        Loan lent = f.lentLoan();
        // The clock moves 10 days before the app opens, so Main loads the loan as it stands on
        // that later day.
        f.server.advanceClockDays(10);
        repayCardBound(f, CARD);
        MainActivity main = openApp();
        RolloverConfirmActivity rollover = tap(repayFrom(main), R.id.ll_repay_rollover, RolloverConfirmActivity.class);
        TestServer.waitFor(() -> !text(rollover, R.id.lv_current_repay_amount).isEmpty());
        assertEquals("90.00元", text(rollover, R.id.lv_current_repay_amount));
        assertEquals("1000.00元", text(rollover, R.id.lv_rollover_principal));
        assertEquals("1090.00元", text(rollover, R.id.lv_next_repay_amount));
        // After a rollover the next due date is 14 days from the server's current day, and the
        // amount due is the full 1090.00 again.
        assertEquals(DateUtils.formatDate(DateUtils.getDateAfterDays(14)), text(rollover, R.id.lv_next_repay_date));
        click(rollover, R.id.btn_rollover_repay_amount);
        // The amount button starts a screen with EXTRA_FROM 0. nextIntent takes that intent off
        // the queue, so the next tap's next() sees the contract screen instead.
        assertEquals(0, nextIntent().getIntExtra("EXTRA_FROM", -1));

        ContractActivity contract = tap(rollover, R.id.tv_apply_contract, ContractActivity.class);
        assertEquals("示例快贷借款还款协议", contract.getTitle().toString());
        assertEquals("file:///android_res/raw/contract_0.html",
                shadowOf((android.webkit.WebView) contract.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("委托划扣授权书", tap(rollover, R.id.tv_receipt_contract, ContractActivity.class).getTitle().toString());
        // Next stays disabled until the contract checkbox is ticked on the line below.
        assertFalse(rollover.findViewById(R.id.btn_next).isEnabled());
        click(rollover, R.id.cb_agree_contract);

        RepayCardInfoActivity card = tap(rollover, R.id.btn_next, RepayCardInfoActivity.class);
        RepayResultActivity result = pay(f, tap(card, R.id.bt_next, RepayActivity.class), "90.00元");
        TestServer.waitFor(() -> "还款成功".equals(text(result, R.id.tv_pay_status)));
        // A rollover pays only the 90.00 in fees, so 1090.00 is still owed afterwards.
        assertEquals("1090.00元", text(result, R.id.lv_left_amount));

        MainActivity after = tap(result, R.id.btn_done, MainActivity.class);
        // The original due date was the lend day plus 14. Rolling over on day 10 gives day 10 plus
        // 14, which is the old due date plus 10 days.
        String moved = DateUtils.formatDate(DateUtils.addDays(lent.getDueAt(), 10));
        TestServer.waitFor(() -> moved.equals(text(after, R.id.tv_date_value)));
        assertEquals("已放款", text(after, R.id.tv_status_name));
    }

    @Test
    public void aCardTheBankDeclinesFailsThePaymentAndAnotherCardPaysIt() {
        Fixtures f = new Fixtures();
        f.lentLoan();
        repayCardBound(f, "6222020000000000001");
        RepayCardInfoActivity card = tap(repayFrom(openApp()), R.id.ll_repay_full, RepayCardInfoActivity.class);
        RepayResultActivity failed = pay(f, tap(card, R.id.bt_next, RepayActivity.class), "1090.00元");
        // The bound card ending 0001 is declined. The result shows the failure message and hides
        // the amount left.
        TestServer.waitFor(() -> "还款失败".equals(text(failed, R.id.tv_pay_status)));
        assertEquals("银行卡扣款失败，请更换银行卡后重试", text(failed, R.id.tv_pay_message));
        assertFalse(failed.findViewById(R.id.lv_left_amount).isShown());
        // on a fresh install the hotline asks for CALL_PHONE, then dials once it is granted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(failed, R.id.btn_hotline);
        ShadowActivity.PermissionsRequest ask = shadowOf(failed).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The test answers the permission request itself by calling onRequestPermissionsResult
        // with a grant, after which the screen starts the call intent.
        failed.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", call.getAction() + " " + call.getDataString());

        MainActivity main = tap(failed, R.id.btn_done, MainActivity.class);
        RepayCardInfoActivity again = tap(repayFrom(main), R.id.ll_repay_full, RepayCardInfoActivity.class);
        assertEquals("中国工商银行借记卡 (***0001)", text(again, R.id.tv_bank_info));
        RepayBindCardActivity bind = tap(again, R.id.tv_change_card, RepayBindCardActivity.class);
        // Changing the card finishes the card info screen, and a new one opens after the new card
        // is bound.
        assertTrue(again.isFinishing());
        type(bind, R.id.et_card_no, CARD);
        type(bind, R.id.et_phone, PHONE);
        RepayCardInfoActivity changed = tap(bind, R.id.btn_next, RepayCardInfoActivity.class);
        assertEquals("中国工商银行借记卡 (***0000)", text(changed, R.id.tv_bank_info));
        RepayResultActivity paid = pay(f, tap(changed, R.id.bt_next, RepayActivity.class), "1090.00元");
        TestServer.waitFor(() -> "还款成功".equals(text(paid, R.id.tv_pay_status)));
    }

    @Test
    public void aPaymentTheBankHasNotConfirmedShowsAsProcessingAndHoldsTheNextOne() {
        Fixtures f = new Fixtures();
        f.lentLoan();
        // A review delay of one day keeps the payment unconfirmed, so the result shows it as
        // processing.
        f.server.setReviewDelayMillis(24L * 60 * 60 * 1000);
        repayCardBound(f, CARD);
        RepayCardInfoActivity card = tap(repayFrom(openApp()), R.id.ll_repay_full, RepayCardInfoActivity.class);
        RepayResultActivity result = pay(f, tap(card, R.id.bt_next, RepayActivity.class), "1090.00元");
        TestServer.waitFor(() -> "还款处理中".equals(text(result, R.id.tv_pay_status)));
        assertEquals("还款结果确认中，请稍后查看", text(result, R.id.tv_pay_message));
        assertFalse(result.findViewById(R.id.lv_left_amount).isShown());

        MainActivity main = tap(result, R.id.btn_done, MainActivity.class);
        RepayCardInfoActivity again = tap(repayFrom(main), R.id.ll_repay_full, RepayCardInfoActivity.class);
        tap(again, R.id.bt_next, RepayActivity.class);
        // While the first payment is still unconfirmed, the server refuses a second one, and the
        // app shows it as a toast on the repay screen.
        toast("您有一笔还款正在处理中，请稍后再试");

        f.server.advanceClockDays(1);
        // Moving the clock on by the one-day delay lets the server confirm the held payment, and
        // the loan reads as fully paid.
        assertEquals("已还清", Fixtures.ok(f.api::getCurrentApply).getStatusDesc());
    }

    @Test
    public void theRepayDetailScreenBreaksDownAPartOfAnOverdueLoanAndWhatItLeaves() {
        // nothing in the app opens this screen, so it is started with the extras that it reads
        Fixtures f = new Fixtures();
        f.lentLoan();
        // With a 14-day term, 17 days puts the loan 3 days overdue. The 50000 passed below shows
        // as 500.0 yuan.
        f.server.advanceClockDays(17);
        RepayDetailActivity part = detail(RepayDetailActivity.TYPE_PARTIAL, 50000);
        assertEquals("部分还款明细 本期还款额：500.0元", part.getTitle() + " " + text(part, R.id.repay_detail_amount_name)
                + text(part, R.id.repay_detail_repay_amount));
        // penalties first (3 overdue days), then interest, service and the principal
        assertEquals("￥3.0 ￥15.0 ￥4.6 ￥85.4 ￥392.0", text(part, R.id.repay_detail_charge_overdue_2) + " "
                + text(part, R.id.repay_detail_charge_overdue_1) + " " + text(part, R.id.repay_detail_repay_interest)
                + " " + text(part, R.id.repay_detail_charge_local) + " " + text(part, R.id.repay_detail_borrow_amount));

        RepayDetailActivity rest = detail(RepayDetailActivity.TYPE_REMAINING, 50000);
        TestServer.waitFor(() -> "608.0元".equals(text(rest, R.id.repay_detail_repay_amount)));
        // The 500.0 part is split as 3.0 + 15.0 + 4.6 + 85.4 + 392.0, so 392.0 of the 1000
        // principal is repaid and 608.0 remains. No penalty or service fee is left, so those rows
        // are hidden.
        assertEquals("剩余还款明细 ￥608.0", rest.getTitle() + " " + text(rest, R.id.repay_detail_borrow_amount));
        assertFalse(rest.findViewById(R.id.repay_detail_overdue_2_layout).isShown());
        assertFalse(rest.findViewById(R.id.repay_detail_charge_local_layout).isShown());
    }

    @Test
    public void theRepayDetailScreenSaysWhenItsFiguresCannotBeHad() {
        // With no user logged in, the server answers with HTTP 401, which the screen reports as a
        // general server error. A registered user with no loan gets a fail envelope, whose message
        // is shown instead.
        TestServer.start(); // logged out: HTTP 401
        failedDetail("服务器错误，请稍后再试");
        new Fixtures().register(); // no loan: a fail envelope
        failedDetail("暂无借款");
    }

    // ---- the steps of a repayment

    private static void failedDetail(String message) {
        Robolectric.buildActivity(RepayDetailActivity.class).setup();
        TestServer.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog the screen opened is closed again once the error arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * from selects the partial or remaining breakdown, and repay is the amount in hundredths of a
     * yuan. The method waits until the principal row is filled from the server.
     */
    private static RepayDetailActivity detail(int from, int repay) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepayDetailActivity.class);
        RepayDetailActivity detail = Robolectric.buildActivity(RepayDetailActivity.class,
                intent.putExtra("from", from).putExtra("repay", repay)).setup().get();
        TestServer.waitFor(() -> !text(detail, R.id.repay_detail_borrow_amount).isEmpty());
        return detail;
    }

    private static RepaymentTypeActivity repayFrom(MainActivity main) {
        // The operation button only reads as repay once Main has loaded a lent loan, and the
        // choice screen's amounts arrive after it opens.
        TestServer.waitFor(() -> "立即还款".equals(text(main, R.id.btn_apply_operation)));
        RepaymentTypeActivity choice = tap(main, R.id.btn_apply_operation, RepaymentTypeActivity.class);
        TestServer.waitFor(() -> !text(choice, R.id.tv_repay_amount_full).isEmpty());
        return choice;
    }

    /** The SMS that the repay screen asked for on opening, its code typed, then pay. */
    private static RepayResultActivity pay(Fixtures f, RepayActivity repay, String amount) {
        // The repay screen requests the SMS on opening. Its toast field becoming non-null marks
        // the answer, and the code went to the repay card's phone, masked as shown. The
        // ll_repay_full button stays disabled until a code is typed.
        TestServer.waitFor(() -> repay.toast != null);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(amount, text(repay, R.id.tv_repay_amount));
        assertEquals("验证码已发送至手机137****0000", text(repay, R.id.tv_repay_sms));
        assertFalse(repay.findViewById(R.id.ll_repay_full).isEnabled());
        type(repay, R.id.et_sms_code, f.server.lastSmsCode(PHONE));
        return tap(repay, R.id.ll_repay_full, RepayResultActivity.class);
    }
}
