/*
 * Authenticates the receipt bank card with an SMS code sent to the phone passed in by launch.
 * Sending a code first clears the code field and shows an image-captcha dialog. Its onConfirm
 * calls verifyReceiptSms, keeps the returned session id and starts a 60-second resend countdown.
 * Typing exactly six characters enables the validate button, and onValidate sends the session id
 * and code to authorizeReceipt, whose status handleAuthResult turns into a toast, a return to the
 * main screen or a failure dialog.
 */
package com.oblanor.android.microloan.activity.receipt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.dialog.CustomAlertDialog;
import com.oblanor.android.microloan.dialog.ImageCodeDialog;
import com.oblanor.android.microloan.model.RepayStatus;
import com.oblanor.android.microloan.model.TimedResult;
import com.oblanor.android.microloan.ui.LabelValueView;

/**
 * 鉴权
 */
public class AuthCardActivity extends BaseActivity implements ImageCodeDialog.OnCodeConfirmListener {

    @Bind(R.id.lv_phone) LabelValueView mPhoneView;
    @Bind(R.id.et_sms_code) EditText mSmsCodeEt;
    @Bind(R.id.btn_sms_code) Button mSmsCodeBtn;
    @Bind(R.id.btn_auth) Button mBtnValidate;

    /**
     * Set in onSendSmsCode and dismissed in onConfirm, so onConfirm relies on a dialog having been
     * shown first.
     */
    private DialogFragment captchaDialog;
    private String phone;
    /** 短信发送是的session id, 鉴权时传送 */
    long sessionId;

    /**
     * Runs 60000 ms with 1000 ms ticks and keeps the button disabled meanwhile; at 42300 ms left
     * the label gets "42s", since integer division drops the rest. onFinish re-enables it with an
     * empty suffix.
     */
    CountDownTimer smsCountDown = new CountDownTimer(60000, 1000) {

        @Override
        public void onFinish() {
            mSmsCodeBtn.setEnabled(true);
            mSmsCodeBtn.setText(getString(R.string.sms_code_resend, ""));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mSmsCodeBtn.setEnabled(false);
            mSmsCodeBtn.setText(getString(R.string.sms_code_resend, millisUntilFinished / 1000 + "s"));
        }
    };

    public static void launch(Context context, String phone) {
        Intent launchIntent = new Intent(context, AuthCardActivity.class);
        // The "phone" key must match the one onCreate reads back.
        launchIntent.putExtra("phone", phone);

        context.startActivity(launchIntent);
    }

    private void handleAuthResult(RepayStatus repayStatus) {
        // UNKNOWN and PROGRESS share one toast. SUCCESS clears the cached loan data before
        // returning to MainActivity with CLEAR_TOP, which removes screens above an existing
        // MainActivity. FAILED stays here so the user can retry.
        switch (repayStatus) {
            case UNKNOWN:
            case PROGRESS:
                Toast.makeText(this, "鉴权进行中，请稍候", Toast.LENGTH_SHORT).show();
                break;
            case SUCCESS:
                appState.invalidateLoanCache();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case FAILED:
                showAuthFailedDialog();
                break;
        }
    }

    private void initViews() {
        mPhoneView.setValue(phone);
        // Validation stays off until onSmsCodeChange sees a six-character code.
        mBtnValidate.setEnabled(false);
    }

    private void showAuthFailedDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        alertDialog.setTitle("鉴权失败");
        alertDialog.setMessage("请您确认:\n1. 您填写的是您本人的银行卡\n2. 银行卡信息填写正确无误\n请重试或尝试使用其它银行卡");
        alertDialog.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onConfirm(String captcha) {
        // The captcha dialog closes before the request, so the loading indicator is not hidden
        // behind it.
        captchaDialog.dismiss();
        showLoading(true);
        api.verifyReceiptSms(phone, captcha, new ToastCallback<TimedResult>() {
            @Override
            public void onSuccess(TimedResult result) {
                showLoading(false);
                // This id links the later authorizeReceipt call to this SMS; until it is set the
                // field holds 0.
                sessionId = result.getSessionId();
                // The countdown starts only in onSuccess, so the resend button stays usable if the
                // request does not succeed.
                smsCountDown.start();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra yields null when the activity was started without this extra.
        phone = getIntent().getStringExtra("phone");
        initViews();
    }

    @OnClick(R.id.btn_sms_code)
    public void onSendSmsCode() {
        EventTracker.onEvent(this, tag, "请求短信验证码");
        // Clearing the field fires the text watcher, which disables validation until a new code is
        // typed.
        mSmsCodeEt.setText("");
        captchaDialog = new ImageCodeDialog();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        captchaDialog.setArguments(args);
        captchaDialog.show(getSupportFragmentManager(), "capcha");
    }

    @OnTextChanged(R.id.et_sms_code)
    public void onSmsCodeChange(CharSequence text) {
        // Counts characters, not digits: "12345" leaves the button disabled, "123456" enables it.
        mBtnValidate.setEnabled(text.length() == 6);
    }

    @OnClick(R.id.btn_auth)
    public void onValidate() {
        EventTracker.onEvent(this, tag, "请求鉴权");
        showLoading(true);
        // Pairs the typed code with the session id from the latest successful verifyReceiptSms.
        String smsCode = mSmsCodeEt.getText().toString();
        api.authorizeReceipt(sessionId, smsCode, new ToastCallback<RepayStatus>() {
            @Override
            public void onSuccess(RepayStatus repayStatus) {
                showLoading(false);
                handleAuthResult(repayStatus);
            }
        });
    }
}
