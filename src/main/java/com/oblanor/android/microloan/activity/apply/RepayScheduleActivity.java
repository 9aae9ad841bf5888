/*
 * Displays a loan's repayment breakdown, covering planned amounts, penalties when overdue, the
 * amount already paid, the amount due and four per-source reductions. onCreate takes the Loan from
 * the EXTRA_FROM extra that start puts in the intent. With 1 it builds the loan from appState's
 * default amount and selected plan, and with 0 it fetches the current loan. loadSchedule then
 * requests scored tasks for the planned principal and loan days, and sums and sorts their
 * reductions into fields. Finally, showSchedule writes every value to the bound views.
 */
package com.oblanor.android.microloan.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.model.Breakdown;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.Task;
import com.oblanor.android.microloan.api.LoanAmountParams;

import java.util.List;

import static com.oblanor.android.microloan.Util.MoneyFormatter.formatYuan;

public class RepayScheduleActivity extends BaseActivity {
    @Bind(R.id.tv_principal)
    TextView tvPrincipal;
    @Bind(R.id.tv_interest)
    TextView tvInterest;
    @Bind(R.id.tv_service)
    TextView tvService;
    @Bind(R.id.tv_penalty_interest)
    TextView tvPenaltyInterest;
    @Bind(R.id.tv_penalty_service)
    TextView tvPenaltyService;
    @Bind(R.id.ll_penalty_interest)
    View penaltyInterestView;
    @Bind(R.id.ll_penalty_service)
    View penaltyServiceView;
    @Bind(R.id.ll_paid_amount)
    View paidAmountView;
    @Bind(R.id.tv_dest_amount_title)
    TextView tvDestAmountTitle;
    @Bind(R.id.tv_total_dest_amount)
    TextView tvTotalDestAmount;
    @Bind(R.id.tv_weibo_discount)
    TextView tvWeiboDiscount;
    @Bind(R.id.tv_code_discount)
    TextView tvCodeDiscount;
    @Bind(R.id.tv_baidu_discount)
    TextView tvBaiduDiscount;
    @Bind(R.id.tv_card_discount)
    TextView tvCardDiscount;
    @Bind(R.id.tv_paid_amount)
    TextView tvPaidAmount;
    /**
     * Set in onCreate, either directly or in the loadCurrentLoan callback. Both loadSchedule and
     * showSchedule read it.
     */
    Loan schedule;
    /**
     * Written only by loadSchedule's callback and read by showSchedule. They start at 0, so a
     * source with no matching task shows 0.
     */
    int extraFee, weiboDiscount, cardDiscount, codeDiscount, baiduDiscount;

    /**
     * from chooses the branch in onCreate: 1 for the pending application, 0 for the current loan.
     */
    public static void start(Context context, int from) {
        Intent intent = new Intent(context, RepayScheduleActivity.class);
        intent.putExtra("EXTRA_FROM", from);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repay_schedule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, the current loan.
        int from = getIntent().getIntExtra("EXTRA_FROM", 0);
        // Any other value matches no case, so schedule stays unset and loadSchedule is never
        // called. Only the penalty rows get hidden.
        switch (from) {
            case 1:
                // build the schedule from the pending application
                schedule = Loan.create(appState.getDefaultAmount(), appState.getSelectedPlan());
                loadSchedule();
                break;

            case 0:
                // load the current loan
                loadCurrentLoan(new ToastCallback<Loan>() {
                    @Override
                    public void onSuccess(Loan response) {
                        schedule = response;
                        loadSchedule();
                    }
                });
                break;
        }
        // The penalty rows start hidden until showSchedule decides from the loaded data.
        penaltyInterestView.setVisibility(View.GONE);
        penaltyServiceView.setVisibility(View.GONE);
    }

    /**
     * Requires schedule to be set, since its planned principal and loan days form the request.
     */
    final void loadSchedule() {
        // The loading indicator stays on until the success callback turns it off after
        // showSchedule.
        showLoading(true);
        LoanAmountParams params = new LoanAmountParams(schedule.getPlanned().getPrincipal(), schedule.getLoanDays());
        api.getScoredItems(params, new ToastCallback<List<Task>>() {
            @Override
            public void onSuccess(List<Task> response) {
                // Reset first so the total reflects only this response.
                extraFee = 0;
                for (Task task : response) {
                    // A task whose source matches no case still adds its reduction to extraFee. If
                    // two tasks share a source, the later reduction is the one kept.
                    switch (task.getSource()) {
                        case baidu:
                            baiduDiscount = task.getActualReduction();
                            break;
                        case credit_cards:
                            cardDiscount = task.getActualReduction();
                            break;
                        case invite_code:
                            codeDiscount = task.getActualReduction();
                            break;
                        case weibo:
                            weiboDiscount = task.getActualReduction();
                            break;
                    }
                    // extraFee totals every task's reduction, so reductions of 200 and 300 give
                    // 500.
                    extraFee += task.getActualReduction();
                }
                // Runs only after every task has been summed, so the service line and the
                // reduction rows see final values.
                showSchedule();
                showLoading(false);
            }
        });
    }

    final void showSchedule() {
        Breakdown planned = schedule.getPlanned();
        tvPrincipal.setText(formatYuan(planned.getPrincipal()));
        tvInterest.setText(formatYuan(planned.getInterest()));
        // For example, a planned service of 1000 plus an extraFee of 500 shows 1500.
        int service = planned.getService() + extraFee;
        tvService.setText(formatYuan(service));
        // Penalty rows appear only when overdueDays is positive. A value of zero or below hides
        // them again, which keeps repeated calls consistent.
        if (schedule.getOverdueDays() > 0) {
            // 逾期
            tvPenaltyInterest.setText(formatYuan(planned.getPenaltyInterest()));
            tvPenaltyService.setText(formatYuan(planned.getPenaltyService()));
            penaltyServiceView.setVisibility(View.VISIBLE);
            penaltyInterestView.setVisibility(View.VISIBLE);
        } else {
            penaltyInterestView.setVisibility(View.GONE);
            penaltyServiceView.setVisibility(View.GONE);
        }

        Breakdown actual = schedule.getActual();
        // A positive actual total means something has been paid. The paid row shows it negated,
        // and the amount due becomes planned minus actual, so planned 10000 and actual 4000 show
        // 6000 under dest_amount_left. Otherwise the full planned total shows under
        // total_dest_amount.
        if (actual.getTotal() > 0) {
            tvPaidAmount.setText(formatYuan(-actual.getTotal()));
            paidAmountView.setVisibility(View.VISIBLE);
            tvTotalDestAmount.setText(formatYuan(planned.getTotal() - actual.getTotal()));
            tvDestAmountTitle.setText(R.string.dest_amount_left);
        } else {
            paidAmountView.setVisibility(View.GONE);
            tvTotalDestAmount.setText(formatYuan(planned.getTotal()));
            tvDestAmountTitle.setText(R.string.total_dest_amount);
        }
        // Reductions are negated for display, like the paid amount, so a reduction of 300 is
        // formatted from -300.
        tvWeiboDiscount.setText(formatYuan(-weiboDiscount));
        tvCodeDiscount.setText(formatYuan(-codeDiscount));
        tvBaiduDiscount.setText(formatYuan(-baiduDiscount));
        tvCardDiscount.setText(formatYuan(-cardDiscount));
    }
}
