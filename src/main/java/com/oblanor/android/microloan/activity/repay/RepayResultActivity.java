/*
 * Shows the outcome of a repayment. A caller passes a status code and a message through start, and
 * onCreate reads them back. It then drops the cached loan and reloads it, and showResult fills the
 * screen once the loan arrives. The screen switches among success, failure and an in-progress
 * state, and the amount and card rows always come from appState. The hotline button dials only
 * after a CALL_PHONE permission check. The done button, the home item and the back key all return
 * to MainActivity rather than just closing this screen.
 */
package com.oblanor.android.microloan.activity.repay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.DateUtils;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.MoneyFormatter;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.OrderRecord;
import com.oblanor.android.microloan.model.ResultStatus;
import com.oblanor.android.microloan.ui.LabelValueView;

import java.util.Date;

public class RepayResultActivity extends RepayBaseActivity {
    @Bind(R.id.tv_pay_status)
    TextView mPayStatusView;
    @Bind(R.id.tv_pay_message)
    TextView mPayMessageView;
    @Bind(R.id.lv_repay_amount)
    LabelValueView mRepayAmountView;
    @Bind(R.id.lv_left_amount)
    LabelValueView mLeftAmountView;
    @Bind(R.id.lv_repay_card)
    LabelValueView mRepayCardView;
    @Bind(R.id.lv_repay_date)
    LabelValueView mRepayDateView;
    @Bind(R.id.btn_hotline)
    Button mHotLineView;

    /**
     * Set once in onCreate from the intent; when the status extra is missing it is read from
     * UNKNOWN's code.
     */
    private ResultStatus mStatus;
    private String mMessage;

    /**
     * status must not be null, because its code is read here. message appears on screen only in
     * the FAIL branch of showResult.
     */
    public static void start(Context context, ResultStatus status, String message) {
        Intent intent = new Intent(context, RepayResultActivity.class);
        intent.putExtra("status", status.getCode());
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    private void showResult(Loan loan) {
        // Any status other than SUCC or FAIL takes the default branch, for example UNKNOWN when
        // the extra was missing. That branch shows the fail icon with progress text and leaves the
        // message view's visibility as it was.
        switch (mStatus) {
            case SUCC:
                mPayStatusView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.pay_success), null, null, null);
                mPayStatusView.setText(R.string.repay_success);
                mPayMessageView.setVisibility(View.GONE);
                mHotLineView.setVisibility(View.GONE);
                mLeftAmountView.setVisibility(View.VISIBLE);
                break;
            case FAIL:
                mPayStatusView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.pay_fail), null, null, null);
                mPayStatusView.setText(R.string.repay_fail);
                mPayMessageView.setText(mMessage);
                mPayMessageView.setVisibility(View.VISIBLE);
                mHotLineView.setVisibility(View.VISIBLE);
                mLeftAmountView.setVisibility(View.GONE);
                break;
            default:
                mPayStatusView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.pay_fail), null, null, null);
                mPayStatusView.setText(R.string.repay_progress);
                mPayMessageView.setText(R.string.repay_result_unknown_info);
                mHotLineView.setVisibility(View.GONE);
                mLeftAmountView.setVisibility(View.GONE);
                break;
        }

        // The rows below are filled for every status. The amount is the one a previous screen
        // stored in appState when the repayment was chosen.
        int amount = appState.getRepayAmount();
        mRepayAmountView.setValue(MoneyFormatter.formatYuan(amount));
        OrderRecord record = appState.getRepayCard();
        // The card row reads as the bank name, a space, then the card number.
        String s = record.getBankName() + " " + record.getCardNo();
        mRepayCardView.setValue(s);
        // The date is the device's current time at display, not a time returned with the payment.
        mRepayDateView.setValue(DateUtils.formatDateTime(new Date()));
        // The amount left comes from the freshly reloaded loan's subtractActual total; it is set
        // even when the row is hidden.
        mLeftAmountView.setValue(MoneyFormatter.formatYuan(loan.subtractActual().getTotal()));
        // The hotline number string is substituted into the repay_fail_info text.
        mHotLineView.setText(getString(R.string.repay_fail_info, getString(R.string.repay_hotline)));
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, every activity above it, this
        // one included, is finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @OnClick(R.id.btn_hotline)
    void dialHotline() {
        EventTracker.onEvent(this, tag, "还款热线");
        callHotline();
    }

    /**
     * Request code that onRequestPermissionsResult matches to know the grant came from
     * callHotline.
     */
    final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    /**
     * Without CALL_PHONE the permission is asked for first, and the call starts once it is granted.
     */
    private void callHotline() {
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + getString(R.string.repay_hotline)));
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One permission is requested, so only the first result is checked. A denial, or an empty
        // array from a cancelled request, leaves the call unplaced.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callHotline();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repay_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The status travels as its integer code, written by start, and is turned back into a
        // ResultStatus here.
        mStatus = ResultStatus.fromCode(intent.getIntExtra("status", ResultStatus.UNKNOWN.getCode()));
        mMessage = intent.getStringExtra("message");

        // The payment changed the loan, so it is fetched again for the amount left.
        appState.invalidateLoanCache();
        // showResult runs from the success callback, so the status and amounts appear only after
        // the reload finishes.
        loadCurrentLoan(new ToastCallback<Loan>() {
            @Override
            public void onSuccess(Loan loan) {
                showResult(loan);
            }
        });
    }

    @OnClick(R.id.btn_done)
    void onDone() {
        EventTracker.onEvent(this, tag, "确定");
        goToMain();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goToMain();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to goToMain instead of the default finish, so it goes back to
        // MainActivity like the done button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
