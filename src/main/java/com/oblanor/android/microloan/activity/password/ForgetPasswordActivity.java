/*
 * First step of password recovery: the user confirms a phone number and proves it with an SMS
 * code. Send opens an image captcha dialog, and onConfirm keeps its answer and requests the SMS
 * code. A successful request sets smsSent and starts a 60-second countdown that keeps Send locked.
 * Next posts the phone and code to forgetPasswordVerify, and the returned toggle chooses between
 * the identity step and the reset screen. Once a code has gone out, Back shows a confirm dialog:
 * onOk only logs, while onCancel finishes the activity.
 */
package com.oblanor.android.microloan.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.api.CaptchaParams;
import com.oblanor.android.microloan.api.IdentityVerifyParams;
import com.oblanor.android.microloan.dialog.ImageCodeDialog;
import com.oblanor.android.microloan.fragment.ConfirmDialogFragment;
import com.oblanor.android.microloan.model.ToggleState;
import com.oblanor.android.microloan.ui.FieldValidator;
import com.oblanor.android.microloan.ui.FillCheckListener;

/**
 * 忘记密码 确认手机号
 */
public class ForgetPasswordActivity extends BaseActivity implements ImageCodeDialog.OnCodeConfirmListener, ConfirmDialogFragment.DialogListener{
    @Bind(R.id.ll_phone)        View mPhoneContainer;
    @Bind(R.id.et_phone)        EditText mPhoneInput;
    @Bind(R.id.ll_sms_code)     View mSmsCodeContainer;
    @Bind(R.id.et_sms_code)     EditText mSmsCodeInput;
    @Bind(R.id.btn_sms_code)    Button mSendBtn;
    @Bind(R.id.btn_next)        Button mNextBtn;
    /**
     * Created by showCaptchaDialog. onConfirm dismisses it, so onConfirm relies on
     * showCaptchaDialog having run first.
     */
    private ImageCodeDialog captchaDialog;
    /**
     * Not cleared after a request, so it keeps the last answer until the dialog confirms again.
     */
    private String captcha;
    /**
     * Becomes true after the first successful SMS request, and nothing in this class sets it back.
     * onBackPressed reads it to choose between confirming and finishing.
     */
    boolean smsSent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    /**
     * Logs the choice only, and the activity stays open.
     */
    @Override
    public void onOk() {
        EventTracker.onEvent(this, tag, "返回对话框 确定");
    }

    /**
     * The phone is filled in after the watchers are attached, so a prefilled valid phone already
     * enables Send and shows the code row.
     */
    private void initInputs(String phoneNum) {
        // The code row stays hidden until sendCheck finds a valid phone.
        mSmsCodeContainer.setVisibility(View.GONE);   // 短信验证码默认隐藏

        // Next is enabled only while the phone passes "verify_phone" and the code passes
        // "verify_6digits" together.
        FillCheckListener nextCheck = new FillCheckListener() {
            @Override
            public void onCheckResult(boolean isFill) {
                mNextBtn.setEnabled(isFill);
            }
        };
        // Send enablement and code-row visibility follow the same phone check, so breaking the
        // phone number hides the row again.
        FillCheckListener sendCheck = new FillCheckListener() {
            @Override
            public void onCheckResult(boolean isFill) {
                mSendBtn.setEnabled(isFill);
                mSmsCodeContainer.setVisibility(isFill? View.VISIBLE : View.GONE);
            }
        };
        FieldValidator.watchAll(nextCheck, new TextView[]{ mPhoneInput, mSmsCodeInput },
                new String[]{ "verify_phone", "verify_6digits" });
        FieldValidator.watch(sendCheck, mPhoneInput, "verify_phone");
        mPhoneInput.setText(phoneNum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initInputs(appState.getUserPhone());
    }

    @Override
    public void onConfirm(String captcha) {
        // The dialog's answer is kept and later sent as the captcha.
        this.captcha = captcha;
        // An empty answer or one of fewer than four characters sends no request. The dialog still
        // closes, so the user must press Send again.
        if (!TextUtils.isEmpty(this.captcha) && this.captcha.length()>=4) {
            requestSmsCode();
        }
        captchaDialog.dismiss();
    }

    @OnClick({ R.id.btn_sms_code, R.id.btn_next, R.id.tv_sms_code_issue })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sms_code:
                EventTracker.onEvent(this, tag, "发送短信验证码");
                showCaptchaDialog();
                break;
            case R.id.btn_next:
                EventTracker.onEvent(this, tag, "确定");
                verifySmsCode();
                break;
            case R.id.tv_sms_code_issue:
                EventTracker.onEvent(this, tag, "收不到验证码");
                // Shows an information alert only and makes no request.
                ConfirmDialogFragment.newAlertDialog(
                        getResources().getString(R.string.dialog_verify_title),
                        getResources().getString(R.string.dialog_verify_message),
                        getResources().getString(R.string.dialog_verify_confirm)
                ).show(getSupportFragmentManager(), "issue");
                break;
        }
    }

    /**
     * Runs for 60000 ms with 1000 ms ticks. The seconds use integer division, so 44600 ms left
     * shows "44s".
     */
    CountDownTimer smsCountDown = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long ms) {
            // Send is disabled on every tick, not once. If a phone edit lets sendCheck re-enable
            // it mid-countdown, the next tick disables it again within a second.
            mSendBtn.setEnabled(false);
            mSendBtn.setText(getString(R.string.sms_code_resend, (ms / 1000)+"s"));
        }

        @Override
        public void onFinish() {
            mSendBtn.setEnabled(true);
            // Passing an empty string to the same format removes the seconds suffix from the
            // label.
            mSendBtn.setText(getString(R.string.sms_code_resend, ""));
        }
    };

    public void showCaptchaDialog() {
        // Clears any earlier code so it is not submitted after a new code is requested.
        mSmsCodeInput.setText("");
        captchaDialog = new ImageCodeDialog();
        Bundle args = new Bundle();
        // The dialog receives the current phone text under the key "phone".
        args.putString("phone", mPhoneInput.getText().toString());
        captchaDialog.setArguments(args);
        captchaDialog.show(getSupportFragmentManager(), "capcha");

    }
    public void requestSmsCode() {
        // Combines the stored captcha with the phone as it reads now, for the forget_password
        // service.
        CaptchaParams params = new CaptchaParams(captcha, mPhoneInput.getText().toString(),
                CaptchaParams.CaptchaService.forget_password);
        // Only success is handled here. The countdown starts only after the server accepts the
        // request.
        api.requestSmsCode(params, new ToastCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                smsSent = true;
                smsCountDown.start();
            }
        });
    }

    public void verifySmsCode() {
        // Loading is shown before the call and hidden in onSuccess.
        showLoading(true);
        IdentityVerifyParams params = new IdentityVerifyParams(mPhoneInput.getText().toString(),
                mSmsCodeInput.getText().toString());

        api.forgetPasswordVerify(params, new ToastCallback<ToggleState>() {
            @Override
            public void onSuccess(ToggleState result) {
                showLoading(false);
                // On a null result, loading is hidden but no screen opens, and the user stays
                // here.
                if(result != null){
                    // Enabled leads to the identity step, with phone and code passed under the
                    // extras "1" and "2". Otherwise the flow goes straight to
                    // ResetPasswordActivity with no extras.
                    if (result.isEnabled()) {
                        Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordIdentifyActivity.class);
                        intent.putExtra("1", mPhoneInput.getText().toString());
                        intent.putExtra("2", mSmsCodeInput.getText().toString());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ForgetPasswordActivity.this, ResetPasswordActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onCancel() {
        EventTracker.onEvent(this, tag, "返回对话框 取消");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from reaching the buttons of a destroyed activity.
        smsCountDown.cancel();
    }

    @Override
    public void onBackPressed() {
        if (smsSent) {
            ConfirmDialogFragment.newConfirmDialog(
                    getResources().getString(R.string.dialog_verify_sms),
                    getResources().getString(R.string.dialog_verify_ok),
                    getResources().getString(R.string.dialog_verify_cancel)
            ).show(getSupportFragmentManager(), "back");
        } else {
            finish();
        }
    }

}
