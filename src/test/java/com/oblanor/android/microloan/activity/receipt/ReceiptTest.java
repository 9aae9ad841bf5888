/*
 * Drives the payout-card flow through the real screens under Robolectric, using the LoanSteps
 * helpers for taps, typing and waits against the TestServer that Fixtures sets up with a submitted
 * loan. Each test opens the app from Splash and waits on Main until the server's answer fills the
 * screen. It then walks through the confirm, authorise or lend-card screens and checks what they
 * show. Where the outcome matters beyond the UI, it also reads the loan's state back through
 * f.api.
 */
package com.oblanor.android.microloan.activity.receipt;

import static com.oblanor.android.microloan.activity.repay.LoanSteps.CARD;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.backTo;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.click;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.dialog;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.next;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.openApp;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.sendCode;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.tap;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.text;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.toast;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.user.LendCardActivity;
import com.oblanor.android.microloan.model.LoanState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The payout card: authorising it with an SMS code when the loan waits for it, and changing it
 * from the confirm screen or from the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    @Test
    public void authorisingThePayoutCardReturnsToMainWithTheLoanPaidOut() {
        Fixtures f = new Fixtures();
        f.submittedLoan();
        MainActivity main = openApp();
        // The operation button only gets this label once Main has loaded the submitted loan from
        // the server, so the test polls with waitFor rather than reading it at once.
        TestServer.waitFor(() -> "验证放款银行卡".equals(text(main, R.id.btn_apply_operation)));
        ConfirmPhoneActivity confirm = tap(main, R.id.btn_apply_operation, ConfirmPhoneActivity.class);
        // The confirm screen is prefilled with the bound payout card and the fixture user's phone,
        // before anything is typed.
        assertEquals(CARD, text(confirm, R.id.lv_card_number));
        assertEquals(f.phone, text(confirm, R.id.le_phone));
        // A seven-digit phone is too short, so confirm stays disabled; typing the full phone back
        // re-enables it for the tap below.
        type(confirm, R.id.le_phone, "1390000");
        assertFalse(confirm.findViewById(R.id.btn_confirm).isEnabled());
        type(confirm, R.id.le_phone, f.phone);

        AuthCardActivity auth = tap(confirm, R.id.btn_confirm, AuthCardActivity.class);
        assertEquals(f.phone, text(auth, R.id.lv_phone));
        // sendCode returns only after the send-code button disables, which means the server has
        // issued a code for f.phone by the time lastSmsCode reads it.
        sendCode(auth, f, f.phone);
        String code = f.server.lastSmsCode(f.phone);
        // The wrong code is chosen so that it differs from the real one: if the server sent
        // 000000, 111111 is typed, otherwise 000000.
        type(auth, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        click(auth, R.id.btn_auth);
        // After the rejection the same screen stays open, so the real code is typed into the same
        // field and sent again.
        toast("短信验证码错误或已过期");
        type(auth, R.id.et_sms_code, code);
        click(auth, R.id.btn_auth);

        MainActivity after = next(MainActivity.class);
        TestServer.waitFor(() -> "已放款".equals(text(after, R.id.tv_status_name)));
        // The server's own loan state is checked as well, so a screen that only showed the label
        // would not pass.
        assertEquals(LoanState.LENT, Fixtures.ok(f.api::getCurrentApply).getState());
    }

    @Test
    public void aPayoutCardChangedOnTheConfirmScreenThatTheBankDoesNotKnowFailsAuthorisation() {
        Fixtures f = new Fixtures();
        f.submittedLoan();
        MainActivity main = openApp();
        TestServer.waitFor(() -> "验证放款银行卡".equals(text(main, R.id.btn_apply_operation)));
        ConfirmPhoneActivity confirm = tap(main, R.id.btn_apply_operation, ConfirmPhoneActivity.class);
        // The lend-card field may show the number grouped with spaces, so they are stripped before
        // comparing with CARD.
        LendCardActivity lend = tap(confirm, R.id.tv_modify_lend_card, LendCardActivity.class);
        assertEquals(CARD, text(lend, R.id.et_card_no).replace(" ", ""));
        type(lend, R.id.et_card_no, "6222020000000000001");
        click(lend, R.id.btn_next);
        toast("放款银行卡修改成功!");
        // Once the change succeeds, the lend-card screen finishes itself; backTo then resumes
        // confirm, which shows the new number.
        assertTrue(lend.isFinishing());
        backTo(confirm);
        assertEquals("6222020000000000001", text(confirm, R.id.lv_card_number));

        AuthCardActivity auth = tap(confirm, R.id.btn_confirm, AuthCardActivity.class);
        sendCode(auth, f, f.phone);
        type(auth, R.id.et_sms_code, f.server.lastSmsCode(f.phone));
        click(auth, R.id.btn_auth);
        // This card differs from CARD only in its last digit, and the server refuses to authorise
        // it. The failure dialog appears and the loan stays in AUTH_CARD instead of moving to
        // LENT.
        assertEquals("鉴权失败", text(dialog().getWindow().getDecorView(), R.id.title));
        assertEquals(LoanState.AUTH_CARD, Fixtures.ok(f.api::getCurrentApply).getState());
    }

    @Test
    public void aPayoutCardChangedFromTheProfileShowsOnTheLoanPage() {
        Fixtures f = new Fixtures();
        f.submittedLoan();
        MainActivity main = openApp();
        // Fragment 0 is the loan page; its root view is kept and read again after the profile
        // change.
        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        TestServer.waitFor(() -> "待验证银行卡".equals(text(page, R.id.tv_status_name)));
        assertEquals(CARD, text(page, R.id.tv_card_no));

        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        // Index 1 is the profile fragment of the tab selected just above; its lend-card row opens
        // LendCardActivity.
        main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.ll_lend_card).performClick();
        LendCardActivity lend = next(LendCardActivity.class);
        type(lend, R.id.et_card_no, "6228480000000000000");
        click(lend, R.id.btn_next);
        toast("放款银行卡修改成功!");
        // Resuming Main makes the loan page load the card again, so the wait ends once the number
        // is no longer CARD.
        backTo(main);
        TestServer.waitFor(() -> !CARD.equals(text(page, R.id.tv_card_no)));
        // The bank name and the number are joined with a space so that both are checked in one
        // comparison.
        assertEquals("中国农业银行 6228480000000000000", text(page, R.id.tv_bank_name) + " " + text(page, R.id.tv_card_no));
    }
}
