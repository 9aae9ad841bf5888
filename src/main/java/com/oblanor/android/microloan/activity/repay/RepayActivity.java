/*
 * Confirms a repayment with an SMS code. onCreate takes the amount, type and card from appState,
 * and initViews shows them. initViews then either resumes a running 60-second resend countdown or
 * asks the server for a new code. A successful request stores the sequence number the confirm call
 * needs, starts the countdown and sets smsSent. The pay button is enabled only after a code has
 * been sent and the listener reports the input valid. Paying sends the sequence, amount, code and
 * type, then opens the result screen with the returned status.
 */
package com.oblanor.android.microloan.activity.repay;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.DialogUtils;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.MoneyFormatter;
import com.oblanor.android.microloan.api.RepaymentConfirmParams;
import com.oblanor.android.microloan.api.RepaymentParams;
import com.oblanor.android.microloan.model.OrderRecord;
import com.oblanor.android.microloan.model.RepayType;
import com.oblanor.android.microloan.model.ResultStatus;
import com.oblanor.android.microloan.model.StatusResult;
import com.oblanor.android.microloan.ui.FieldValidator;
import com.oblanor.android.microloan.ui.FillCheckListener;

public class RepayActivity extends RepayBaseActivity implements View.OnClickListener, FillCheckListener {
    @Bind(R.id.tv_repay_amount)
    TextView tv_repay_amount;
    @Bind(R.id.tv_repay_sms)
    TextView tv_repay_sms;
    @Bind(R.id.et_sms_code)
    EditText mEtSmsCode;
    @Bind(R.id.btn_sms_code)
    Button mBtnSend;
    @Bind(R.id.ll_repay_full)
    Button mBtnPay;

    private int repayAmount;
    private RepayType repayType;
    private OrderRecord repayCard;
    long smsSequence;
    CountDownTimer countDownTimer;
    /**
     * Set only when a code request succeeds in this activity, so a resumed countdown on its own
     * leaves the pay button disabled.
     */
    boolean smsSent = false;

    private void openResult(ResultStatus status, String message) {
        RepayResultActivity.start(this, status, message);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_repay;
    }

    private void initViews() {
        mBtnPay.setEnabled(false);
        tv_repay_amount.setText(MoneyFormatter.formatYuan(repayAmount));
        String mobile = repayCard.getPhone();
        // The number is masked down to its first three characters and its eighth to eleventh
        // characters, e.g. 12345678901 becomes 123****8901; it needs at least 11 characters.
        tv_repay_sms.setText(getString(R.string.repay_sms_hint,
                mobile.substring(0, 3) + "****" + mobile.substring(7, 11)));
        FieldValidator.watch(this, mEtSmsCode, "verify_num");
        // Forces the pay button off until the validator reports a valid code.
        onCheckResult(false);

        // Elapsed time since the last successful send, kept in appState so it survives leaving and
        // reopening this screen; a send 20 seconds ago resumes the timer at 40000 ms instead of
        // sending again.
        long lastSms = System.currentTimeMillis() - appState.getLastSmsTime();
        if (lastSms < 60 * 1000) {
            mBtnSend.setEnabled(false);
            countDownTimer = new SmsCountDownTimer(60 * 1000 - lastSms, 1000);
            countDownTimer.start();
        } else {
            requestSmsCode();
        }
    }

    private void requestSmsCode() {
        showLoading(true);
        RepaymentParams params = new RepaymentParams(
                repayCard.getCustomerId(), repayAmount, repayType);
        api.requestRepaySms(params, new ToastCallback<Long>() {
            @Override
            public void onSuccess(Long result) {
                smsSent = true;
                mBtnSend.setEnabled(false);
                showToast("验证码已发送", Toast.LENGTH_SHORT);
                // This sequence number is passed to the confirm request in submitRepay together
                // with the typed code.
                smsSequence = result;
                countDownTimer = new SmsCountDownTimer(60000, 1000);
                countDownTimer.start();
                appState.setLastSmsTime(System.currentTimeMillis());
                showLoading(false);
            }
        });
    }

    private void submitRepay() {
        // Clears appState's SMS state before the request is sent, whether or not the payment then
        // succeeds.
        appState.clearSmsState();
        String code = mEtSmsCode.getText().toString();

        showLoading(true);
        RepaymentConfirmParams params = new RepaymentConfirmParams(
                smsSequence, repayAmount, code, repayType);
        api.payRepayment(params, new ToastCallback<StatusResult>() {
            @Override
            public void onSuccess(StatusResult data) {
                showLoading(false);
                openResult(data.getStatus(), data.getMessage());
            }
        });
    }

    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the send button once the wait is over, making it both enabled and clickable
            // again, since onTick turned clicking off.
            mBtnSend.setEnabled(true);
            mBtnSend.setClickable(true);
            mBtnSend.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnSend.setClickable(false);
            // The cast applies before the division, so 39500 ms shows as 39 seconds; the button
            // stays unclickable while the timer ticks.
            String cs = getString(R.string.sms_timer_text,
                    (int) millisUntilFinished / 1000);
            mBtnSend.setText(cs);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repayAmount = appState.getRepayAmount();
        repayType = appState.getRepayType();
        repayCard = appState.getRepayCard();
        initViews();
    }

    @OnClick({R.id.ll_repay_full, R.id.btn_sms_code, R.id.tv_not_receive_code})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 提交还款
            case R.id.ll_repay_full:
                EventTracker.onEvent(this, tag, "还款");
                submitRepay();
                break;
            // 收不到验证码
            case R.id.tv_not_receive_code:
                EventTracker.onEvent(this, tag, "收不到验证码");
                DialogUtils.showUnreceivedCodeDialog(this);
                break;
            // 请求短信验证码
            case R.id.btn_sms_code:
                EventTracker.onEvent(this, tag, "请求短信验证码");
                requestSmsCode();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button opens the latency dialog instead of leaving, and returning true
            // keeps the default up navigation from running.
            case android.R.id.home:
                EventTracker.onEvent(this, tag, "返回");
                showLatencyDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed the same way as home: the dialog is shown and returning true stops the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLatencyDialog();
            EventTracker.onEvent(this, tag, "返回");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // A reopened screen resumes the countdown from the last send time kept in appState.
        if (countDownTimer != null) {
            // Stops pending ticks so they do not update the button after the activity is gone.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onCheckResult(boolean valid) {
        // Receives the code field's validity; a valid code still cannot pay until a code has been
        // sent from this screen.
        mBtnPay.setEnabled(valid && smsSent);
    }
}
