/*
 * Runs phone registration in steps. Typing a valid phone reveals the password and SMS-code inputs.
 * Tapping the send button opens an image-captcha dialog; a confirmed code triggers an SMS request
 * that, on success, starts a 60-second resend countdown. Registering validates the phone, password
 * and SMS code and posts them with the stored latitude and longitude, then marks the user logged
 * in, registers push and loads the profile before opening MainActivity. The phone, captcha and SMS
 * code live in fields shared by these callbacks, and the SMS request depends on onConfirm having
 * set the captcha first.
 */
package com.oblanor.android.microloan.activity.loginregist;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.ConfigManager;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.ValidationUtils;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.dialog.ImageCodeDialog;
import com.oblanor.android.microloan.model.Account;
import com.oblanor.android.microloan.model.ConfigInfo;
import com.oblanor.android.microloan.api.ApiClient;
import com.oblanor.android.microloan.api.CaptchaParams;
import com.oblanor.android.microloan.api.PushChannelParams;
import com.oblanor.android.microloan.api.RegisterParams;

public class RegisterActivity extends BaseActivity
        implements ImageCodeDialog.OnCodeConfirmListener
{
    /**
     * These values are captured from the dialog and the text watchers. phone is set only by
     * onPhoneChange and is never trimmed.
     */
    private String captcha;
    private String phone;
    private String password;
    private String smsCode;

    private DialogFragment captchaDialog;

    @Bind(R.id.btn_sms_code)
    Button mSendBtn;

    @Bind(R.id.ll_sms_code)
    View mSmsCodeContainer;

    @Bind(R.id.et_password)
    EditText mPasswordInput;
    @Bind(R.id.et_sms_code)
    EditText mSmsCodeInput;

    /**
     * Counts down 60 seconds in 1-second ticks. Each tick disables the button and shows the whole
     * seconds left; for example, 42,700 ms left gives 42 and the argument "42s". onFinish
     * re-enables the button with an empty argument.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            mSendBtn.setEnabled(false);
            mSendBtn.setText(getString(R.string.sms_code_resend,
                    millisUntilFinished / 1000 + "s"));
        }

        @Override
        public void onFinish()
        {
            mSendBtn.setEnabled(true);
            mSendBtn.setText(getString(R.string.sms_code_resend, ""));
        }
    };

    /**
     * Sends the push channel id and ignores both outcomes, so a push failure never holds up the
     * profile load.
     */
    final void registerPush()
    {

        PushChannelParams params = new PushChannelParams(appState.getPushChannelId());
        api.registerPush(params, new ApiClient.ResultCallback<Void>()
        {
            @Override
            public void onSuccess(Void data)
            {
            }

            @Override
            public void onError(String msg, String errorCode, String errorField)
            {

            }
        });
    }

    final void loadUserProfile()
    {
        // Whether the account loads or not, this hides the loading state and opens MainActivity.
        // Unlike LoginActivity, no loan is fetched here.
        api.getUserInfo(new ApiClient.ResultCallback<Account>()
        {

            @Override
            public void onSuccess(Account data)
            {
                appState.setAccount(data);
                appState.savePhone();
                appState.invalidateLoanCache();

                goToMain();
                showLoading(false);
            }

            @Override
            public void onError(String msg, String errorCode, String errorField)
            {
                showLoading(false);
                goToMain();
            }
        });
    }

    private void clearSmsCode()
    {
        // setText on the input also fires the SMS-code watcher, which writes the same empty value
        // back into smsCode.
        this.smsCode = "";
        this.mSmsCodeInput.setText(this.smsCode);
    }

    private void goToMain()
    {
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onConfirm(String code)
    {
        this.captcha = code;

        // The captcha is stored even when it is rejected. A code shorter than 4 characters, such
        // as "ab3", sends no SMS.
        if (!TextUtils.isEmpty(this.captcha) && this.captcha.length() >= 4)
        {
            sendSmsCode();
        }

        // The dialog is dismissed whether or not the code was accepted.
        captchaDialog.dismiss();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_register;
    }

    public boolean validateInput()
    {
        // phone comes from the field fed by the watcher. Password and SMS code are re-read from
        // their views and trimmed here, replacing the untrimmed value that onSmsCodeChange stored.
        this.password = mPasswordInput.getText().toString().trim();
        this.smsCode = mSmsCodeInput.getText().toString().trim();

        String errorMessage = null;

        // The do-while(false) lets each failed check break out early, so only the first problem is
        // toasted and later checks are skipped.
        do
        {
            if (TextUtils.isEmpty(this.phone) || !ValidationUtils.isValidPhoneNumber(this.phone))
            {
                errorMessage = "手机号输入有误";
                break;
            }

            if (TextUtils.isEmpty(this.password) || this.password.length() < 6)
            {
                errorMessage = "密码输入有误";
                break;
            }

            if (TextUtils.isEmpty(this.smsCode) || this.smsCode.length() < 4)
            {
                errorMessage = "短信验证码输入有误";
                break;
            }

        } while (false);

        if (!TextUtils.isEmpty(errorMessage))
        {
            Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }

        return (errorMessage == null);
    }

    public void sendSmsCode()
    {
        CaptchaParams params = new CaptchaParams(this.captcha, this.phone, CaptchaParams.CaptchaService.register);

        // Failures are left to ToastCallback's own handling. On success the countdown starts and
        // the SMS-code area is shown.
        api.requestSmsCode(params, new ToastCallback<Void>()
        {
            @Override
            public void onSuccess(Void data)
            {
                countDownTimer.start();
                mSmsCodeContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mSmsCodeContainer.setVisibility(View.GONE);
        mPasswordInput.setVisibility(View.GONE);

        // Copies the server URL and app key into appState when ConfigManager reports a loaded
        // configuration.
        ConfigManager.getInstance().addListener(
                new ConfigManager.ConfigListener()
                {
                    @Override
                    public void onConfigLoaded(ConfigInfo config)
                    {
                        appState.setApiUrl(config.getServerUrl());
                        appState.setAppKey(config.getAppKey());
                    }
                });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling the timer stops pending ticks from updating mSendBtn after the activity is
        // gone.
        countDownTimer.cancel();
    }

    @OnTextChanged(R.id.et_phone)
    public void onPhoneChange(CharSequence value)
    {
        this.phone = value.toString();


        // Visibility follows validity on every edit, so deleting a digit hides the password and
        // SMS inputs again.
        if (ValidationUtils.isValidPhoneNumber(this.phone))
        {
            mSmsCodeContainer.setVisibility(View.VISIBLE);
            mPasswordInput.setVisibility(View.VISIBLE);
        }
        else
        {
            mSmsCodeContainer.setVisibility(View.GONE);
            mPasswordInput.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.btn_register)
    public void onRegister()
    {
        EventTracker.onEvent(RegisterActivity.this, tag, "注册");

        if (!validateInput()) { return; }

        RegisterParams params = new RegisterParams(
                this.phone,
                this.password,
                this.smsCode,
                this.appState.getLatitude(),
                this.appState.getLongitude());

        // Only success is handled here; errors are left to ToastCallback.
        api.register(params, new ToastCallback<Void>()
        {
            @Override
            public void onSuccess(Void data)
            {
                appState.setLoggedIn(true);
                registerPush();
                loadUserProfile();
            }
        });
    }

    @OnClick(R.id.btn_sms_code)
    public void onRequestSmsCode()
    {
        EventTracker.onEvent(RegisterActivity.this, tag, "请求短信验证码");
        // The previous SMS code is cleared before a new captcha is requested, and the phone is
        // passed to the dialog as its "phone" argument.
        clearSmsCode();

        captchaDialog = new ImageCodeDialog();

        Bundle bundle = new Bundle();
        bundle.putString("phone", this.phone);
        captchaDialog.setArguments(bundle);
        captchaDialog.show(getSupportFragmentManager(), "capcha");

    }

    @OnTextChanged(R.id.et_sms_code)
    public void onSmsCodeChange(CharSequence value)
    {
        this.smsCode = value.toString();
    }

}
