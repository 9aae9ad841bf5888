/*
 * Confirms a rollover repayment for the current loan. onCreate loads the loan, and
 * showRolloverInfo does three things. It writes the amount due now and the type ROLL_OVER into
 * appState, fills the four rows, and ties the next button's enabled state to the agreement box.
 * handleClick opens the repayment schedule or a contract. For the next button it continues with
 * navigateNext only when the box is checked, and otherwise shows a toast.
 */
package com.oblanor.android.microloan.activity.repay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.DateUtils;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.MoneyFormatter;
import com.oblanor.android.microloan.Util.Navigator;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.activity.apply.ContractActivity;
import com.oblanor.android.microloan.activity.apply.RepayScheduleActivity;
import com.oblanor.android.microloan.model.Breakdown;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.RepayType;
import com.oblanor.android.microloan.ui.LabelValueView;

public class RolloverConfirmActivity extends BaseActivity {
    @Bind(R.id.lv_current_repay_amount)
    LabelValueView mRepayAmount;
    @Bind(R.id.lv_rollover_principal)
    LabelValueView mPrincipal;
    @Bind(R.id.lv_next_repay_amount)
    LabelValueView mNextRepayAmount;
    @Bind(R.id.lv_next_repay_date)
    LabelValueView mNextRepayDate;
    @Bind(R.id.cb_agree_contract)
    CheckBox mAgreeContract;
    @Bind(R.id.btn_next)
    Button mBtnNext;

    private void showRolloverInfo(Loan loan) {
        Breakdown planned = loan.getPlanned();
        // The amount due now is remainingAmount, the same figure RepaymentTypeActivity shows for
        // rollover.
        int remaining = loan.remainingAmount();

        // The amount and type are stored as soon as the loan loads, so they are already in
        // appState when the next button is pressed.
        appState.setRepayAmount(remaining);
        appState.setRepayType(RepayType.ROLL_OVER);

        mRepayAmount.setValue(MoneyFormatter.formatYuan(remaining));
        mPrincipal.setValue(MoneyFormatter.formatYuan(planned.getPrincipal()));
        // The next repayment shown is the planned breakdown's remainingPrincipal, while the row
        // above shows its full principal.
        mNextRepayAmount.setValue(MoneyFormatter.formatYuan(planned.remainingPrincipal()));
        // The next due date counts the loan's day count forward from today; with 14 loan days it
        // shows the date 14 days from now.
        mNextRepayDate.setValue(DateUtils.formatDate(
                DateUtils.getDateAfterDays(loan.getLoanDays())));

        // The listener reacts only to changes, so the button keeps its layout state until the box
        // is first toggled. handleClick therefore checks the box again before moving on.
        mAgreeContract.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                mBtnNext.setEnabled(isChecked);
            }
        });
    }

    @OnClick({R.id.btn_rollover_repay_amount, R.id.btn_rollover_next_repay_amount,
            R.id.tv_apply_contract, R.id.tv_receipt_contract, R.id.btn_next})
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_rollover_repay_amount:
                EventTracker.onEvent(this, tag, "本次还款金额明细");
                // Both detail buttons open the same schedule, from 0 (the current loan).
                RepayScheduleActivity.start(this, 0);
                break;
            case R.id.btn_rollover_next_repay_amount:
                EventTracker.onEvent(this, tag, "下次还款金额明细");
                RepayScheduleActivity.start(this, 0);
                break;
            case R.id.tv_apply_contract:
                EventTracker.onEvent(this, tag, "示例快贷借款还款协议");
                // The two contract links differ only in the index passed to
                // ContractActivity.start, 0 here and 1 below.
                ContractActivity.start(this, 0);
                break;
            case R.id.tv_receipt_contract:
                EventTracker.onEvent(this, tag, "委托划扣授权书");
                ContractActivity.start(this, 1);
                break;
            case R.id.btn_next:
                EventTracker.onEvent(this, tag, "下一步");
                // This check is separate from the button's enabled state, so the toast shows
                // whenever the box is unchecked at click time.
                if(mAgreeContract.isChecked())
                    Navigator.navigateNext(this);
                else
                    Toast.makeText(this, "请选择同意还款协议", Toast.LENGTH_SHORT).show();
                break;
            default:break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rollover_confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadCurrentLoan(new ToastCallback<Loan>() {
            @Override
            public void onSuccess(Loan loan) {
                showRolloverInfo(loan);
            }
        });
    }
}
