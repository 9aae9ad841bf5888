/*
 * Opens the loan's record screens from Main and checks their figures against the stub server.
 * These are the repayment schedule of a lent loan and of an application still on its confirm
 * screen, the repayment history, and the profile tab's list of past loans. Screens are reached
 * through LoanSteps.tap and next, and each check waits for the server's data before reading.
 */
package com.oblanor.android.microloan.fragment;

import static com.oblanor.android.microloan.activity.repay.LoanSteps.appliedAgain;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.next;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.openApp;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.repaidElsewhere;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.tap;
import static com.oblanor.android.microloan.activity.repay.LoanSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.apply.ApplyConfirmActivity;
import com.oblanor.android.microloan.activity.apply.ApplyHistoryActivity;
import com.oblanor.android.microloan.activity.apply.LoanActivity;
import com.oblanor.android.microloan.activity.apply.RepayHistoryActivity;
import com.oblanor.android.microloan.activity.apply.RepayScheduleActivity;
import com.oblanor.android.microloan.model.RepayType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the loan's records show: the repayment schedule (of the current loan and of the pending
 * application), the repayments made and the past loans.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanRecordsTest {

    @Test
    public void theScheduleShowsTheFiguresWithTheDiscountsAndAnOverdueLoansPenalties() {
        Fixtures f = new Fixtures();
        f.lentLoan();
        // Adding a credit card before the schedule opens is what produces the card discount
        // checked below.
        Fixtures.done(cb -> f.api.addCreditCard("4111111111111111", cb));
        RepayScheduleActivity schedule = tap(openApp(), R.id.btn_dest_amount_detail, RepayScheduleActivity.class);
        TestServer.waitFor(() -> !text(schedule, R.id.tv_principal).isEmpty());
        // 1000.00 + 4.60 + 85.40 = 1090.00 before discounts.
        assertEquals("1000.00元 4.60元 85.40元", text(schedule, R.id.tv_principal) + " " + text(schedule, R.id.tv_interest)
                + " " + text(schedule, R.id.tv_service));
        // a credit card added takes a fifth of the gap between the two rates off the service fee
        assertEquals("-10.00元 0.00元 0.00元 0.00元", text(schedule, R.id.tv_card_discount) + " "
                + text(schedule, R.id.tv_weibo_discount) + " " + text(schedule, R.id.tv_code_discount) + " "
                + text(schedule, R.id.tv_baidu_discount));
        // 1090.00 - 10.00 card discount = 1080.00; with no penalty yet, the penalty row stays
        // hidden.
        assertEquals("应还总额 1080.00元", text(schedule, R.id.tv_dest_amount_title) + " " + text(schedule, R.id.tv_total_dest_amount));
        assertFalse(schedule.findViewById(R.id.ll_penalty_interest).isShown());

        // three days after the due date, when the user opens the app again
        f.server.advanceClockDays(17);
        // The app is opened again, so the schedule is loaded afresh with the overdue figures.
        RepayScheduleActivity overdue = tap(openApp(), R.id.btn_dest_amount_detail, RepayScheduleActivity.class);
        TestServer.waitFor(() -> overdue.findViewById(R.id.ll_penalty_interest).isShown());
        assertEquals("3.00元 15.00元", text(overdue, R.id.tv_penalty_interest) + " " + text(overdue, R.id.tv_penalty_service));
        // Penalties of 3.00 + 15.00 = 18.00 on top of 1080.00 give 1098.00, so the card discount
        // still applies once overdue.
        assertEquals("1098.00元", text(overdue, R.id.tv_total_dest_amount));
    }

    @Test
    public void theScheduleOfAnApplicationNotYetSubmittedComesFromItsConfirmScreen() {
        Fixtures f = new Fixtures();
        f.submittedLoan();
        // The cancelled loan makes Main offer 重新申请, the way into a new application.
        Fixtures.done(f.api::cancelApply);
        Fixtures.done(cb -> f.api.addCreditCard("4111111111111111", cb));
        MainActivity main = openApp();
        TestServer.waitFor(() -> "重新申请".equals(text(main, R.id.btn_apply_operation)));
        LoanActivity loan = tap(main, R.id.btn_apply_operation, LoanActivity.class);
        // Waits for the term options to be built from the server's data before tapping apply.
        TestServer.waitFor(() -> ((android.view.ViewGroup) loan.findViewById(R.id.layout_loan_days)).getChildCount() > 0);
        ApplyConfirmActivity confirm = tap(loan, R.id.btn_apply, ApplyConfirmActivity.class);
        RepayScheduleActivity schedule = tap(confirm, R.id.btn_repay_detail, RepayScheduleActivity.class);
        TestServer.waitFor(() -> !text(schedule, R.id.tv_card_discount).isEmpty());
        // The schedule must agree with the confirm screen's amount and total, and must carry a
        // non-zero card discount of the form -N.NN元, since a credit card was added.
        assertEquals(text(confirm, R.id.lv_apply_amount), text(schedule, R.id.tv_principal));
        assertEquals(text(confirm, R.id.lv_repay_amount), text(schedule, R.id.tv_total_dest_amount));
        assertTrue(text(schedule, R.id.tv_card_discount).matches("-[1-9]\\d*\\.\\d\\d元"));
        assertEquals("0.00元", text(schedule, R.id.tv_weibo_discount));
    }

    @Test
    public void theRepaymentHistoryListsEachRepaymentWithItsTypeAndChannel() {
        Fixtures f = new Fixtures();
        f.lentLoan();
        repaidElsewhere(f, 30000, RepayType.PARTIAL);
        // 300.00 partial plus 790.00 full make up the 1090.00 paid shown on Main.
        repaidElsewhere(f, 79000, RepayType.FULL);
        MainActivity main = openApp();
        TestServer.waitFor(() -> "已还清".equals(text(main, R.id.tv_status_name)));
        assertEquals("1090.00", text(main, R.id.tv_paid_amount));
        RepayHistoryActivity history = tap(main, R.id.btn_paid_amount, RepayHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.list_repayments);
        // Rows come in the order the repayments were made; the date column only has to look like
        // yyyy-MM-dd HH:mm.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertEquals("300.00 部分还款 APP还款", row(list.getChildAt(0)));
        assertEquals("790.00 全额还款 APP还款", row(list.getChildAt(1)));
        assertTrue(text(list.getChildAt(0), R.id.tv_repay_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
    }

    @Test
    public void theLoanHistoryListsPastLoansNewestFirstOrSaysThereAreNone() {
        // A registered user who never applied gets the empty view instead of rows.
        Fixtures none = new Fixtures();
        none.register();
        assertTrue(history(openApp()).findViewById(R.id.tv_empty).isShown());

        Fixtures f = new Fixtures();
        f.submittedLoan();
        Fixtures.done(f.api::cancelApply);
        appliedAgain(f);
        ListView list = (ListView) history(openApp()).findViewById(R.id.list_applies);
        // The application made again is listed first, awaiting card verification, and the
        // cancelled one second as 已撤销.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d  1000.00元  14天  审核通过，请验证放款银行卡"));
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d  1000.00元  14天  已撤销"));
    }

    /**
     * Amount, type and channel of one history row, joined by spaces.
     */
    private static String row(View row) {
        return text(row, R.id.tv_repay_amount) + " " + text(row, R.id.tv_repay_type) + " " + text(row, R.id.tv_repay_way);
    }

    /** The profile tab's loan history row. */
    private static Activity history(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        // Fragment index 1 is taken to be the profile tab's fragment once tab 1 is selected.
        main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.ll_history).performClick();
        ApplyHistoryActivity history = next(ApplyHistoryActivity.class);
        // Waits until the list has an adapter before handing the screen back.
        TestServer.waitFor(() -> ((ListView) history.findViewById(R.id.list_applies)).getAdapter() != null);
        return history;
    }
}
