/*
 * Lets the user choose full, partial or rollover repayment for the current loan. onCreate loads
 * the loan, and showAmounts fills in the three amounts and decides which options appear.
 * handleClick then acts on the choice. For full repayment it stores the amount and type in
 * appState and moves on. For partial or rollover it opens the matching confirm screen, and for
 * help it shows the hotline dialog. mFullAmount links the two steps: showAmounts sets it and the
 * full-repayment click reads it.
 */
package com.oblanor.android.microloan.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.DialogUtils;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.MoneyFormatter;
import com.oblanor.android.microloan.Util.Navigator;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.model.Breakdown;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.RepayType;

public class RepaymentTypeActivity extends BaseActivity {
    @Bind(R.id.tv_repay_amount_full)
    TextView mAmountFull;
    @Bind(R.id.tv_repay_amount_partial)
    TextView mAmountPartial;
    @Bind(R.id.tv_repay_amount_rollover)
    TextView mAmountRollover;
    @Bind(R.id.tv_repay_info_partial)
    TextView mPartialInfo;
    @Bind(R.id.tv_repay_info_rollover)
    TextView mRolloverInfo;
    @Bind(R.id.ll_repay_full)
    View mFullView;
    @Bind(R.id.ll_repay_rollover)
    View mRolloverView;

    /**
     * Holds 0 until showAmounts runs; it keeps the planned total for the full-repayment click.
     */
    private int mFullAmount;

    /**
     * The three figures come from different sources: full uses the planned total, partial uses the
     * subtractActual total, and rollover uses remainingAmount.
     */
    private void showAmounts(Loan loan) {
        Breakdown planned = loan.getPlanned();
        Breakdown remaining = loan.subtractActual();

        // 全额还款
        mFullAmount = planned.getTotal();
        mAmountFull.setText(MoneyFormatter.formatYen(mFullAmount));

        mAmountRollover.setText(MoneyFormatter.formatYen(loan.remainingAmount()));
        // Capped at 10000: a total of 25000 shows 10000, a total of 6000 shows 6000. The
        // same cap feeds the info text below.
        mAmountPartial.setText(MoneyFormatter.formatYen(Math.min(remaining.getTotal(), 10000)));
        // The info text formats the same capped value with formatCents, while the amount label
        // above uses formatYen.
        mPartialInfo.setText(getString(R.string.repay_info_partial,
                MoneyFormatter.formatCents(Math.min(remaining.getTotal(), 10000))));

        // 展期还款
        mRolloverInfo.setText(getString(R.string.repay_info_rollover, loan.getLoanDays()));
        // Rollover is offered only when allowRollOver equals 1 and some amount remains.
        mRolloverView.setVisibility(
                loan.getAllowRollOver() == 1 && loan.remainingAmount() > 0 ? View.VISIBLE : View.GONE);

        // Uses getActual, not the subtractActual result above; full repayment shows only when that
        // total is zero or less.
        mFullView.setVisibility(loan.getActual().getTotal() <= 0 ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.ll_repay_full, R.id.ll_repay_partial, R.id.ll_repay_rollover, R.id.repay_type_help})
    public void handleClick(View view) {
        // The ids here are the four views the binder wires to this method; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.ll_repay_full:
                EventTracker.onEvent(this, tag, "全额还款");
                // The amount and type must be in appState before navigateNext, so the next screen
                // can find them there.
                appState.setRepayAmount(mFullAmount);
                appState.setRepayType(RepayType.FULL);
                Navigator.navigateNext(this);
                break;
            case R.id.ll_repay_partial:
                EventTracker.onEvent(this, tag, "部分还款");
                startActivity(new Intent(this, PartialConfirmActivity.class));
                break;
            case R.id.ll_repay_rollover:
                EventTracker.onEvent(this, tag, "展期还款");
                // No appState values are set on this branch; RolloverConfirmActivity stores the
                // rollover amount and type itself once its loan loads.
                startActivity(new Intent(this, RolloverConfirmActivity.class));
                break;
            case R.id.repay_type_help:
                EventTracker.onEvent(this, tag, "还款客服");
                DialogUtils.showRepayHotLineDialog(this);
                break;
            default:break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repayment_type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadCurrentLoan(new ToastCallback<Loan>() {
            @Override
            public void onSuccess(Loan loan) {
                // A null loan leaves the labels and rows as the layout defines them, and
                // mFullAmount stays 0.
                if(loan != null) showAmounts(loan);
            }
        });
    }
}
