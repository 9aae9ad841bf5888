/*
 * Handles sign-in with a phone number and password. The login button validates the two fields,
 * shows a loading state and posts the credentials. On success it marks the user logged in,
 * registers the push channel and loads the account, plus the current loan for verified accounts,
 * before opening MainActivity. The loading indicator stays up from the login request until the
 * profile chain ends, and every outcome of that chain, success or error, ends in goToMain. Taps on
 * register and forgot-password log an event and open their screens.
 */
package com.oblanor.android.microloan.activity.loginregist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.password.ForgetPasswordActivity;
import com.oblanor.android.microloan.model.Account;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.api.ApiClient;
import com.oblanor.android.microloan.api.LoginParams;
import com.oblanor.android.microloan.api.PushChannelParams;
import com.sina.weibo.sdk.utils.MD5;

public class LoginActivity extends BaseActivity
{
    @Bind(R.id.et_phone)EditText mPhone;
    @Bind(R.id.et_password)EditText mPassword;
    @Bind(R.id.cb_debug)CheckBox mDebug;

    /**
     * Checks only lengths after trimming: the phone must be exactly 11 characters and the password
     * at least 6. Because of the else-if, only the first failure is toasted; a 10-digit phone with
     * a 3-character password shows only the phone message. Spaces inside the text count toward the
     * length.
     */
    private Boolean validateInput()
    {
        String errorMsg = null;

        if (mPhone.getText().toString().trim().length() != 11) {
            errorMsg = "手机号有误";
        } else if (mPassword.getText().toString().trim().length() < 6) {
            errorMsg = "密码有误";
        }

        if (errorMsg != null) {
            Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void registerPush()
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

    private void loadUserProfile()
    {
        api.getUserInfo(new ApiClient.ResultCallback<Account>()
        {
            @Override
            public void onSuccess(Account data)
            {
                appState.setAccount(data);
                appState.savePhone();
                appState.invalidateLoanCache();

                // Only verified accounts fetch the current loan. A failed loan request still hides
                // the loading state and goes on to MainActivity with no loan stored.
                if (data.getVerified())
                {
                    api.getCurrentApply(new ApiClient.ResultCallback<Loan>()
                    {
                        @Override
                        public void onSuccess(Loan data) {
                            appState.setCurrentLoan(data);
                            showLoading(false);
                            goToMain();
                        }

                        @Override
                        public void onError(String msg, String errorCode, String errorField) {
                            showLoading(false);
                            goToMain();
                        }
                    });
                }
                else
                {
                    goToMain();
                    showLoading(false);
                }
            }

            @Override
            public void onError(String msg, String errorCode, String errorField)
            {
                showLoading(false);
                goToMain();
            }
        });
    }

    private void goToMain()
    {
        // CLEAR_TOP closes any activities above an existing MainActivity, and finish removes this
        // screen so Back does not return to the login form.
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.tv_forget_pwd)
    public void forgetPwd()
    {
        EventTracker.onEvent(LoginActivity.this, tag, "忘记密码");

        Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_login;
    }

    @OnClick(R.id.btn_login)
    public void login(View view)
    {
        if (!validateInput()) { return; }

        String phone = this.mPhone.getText().toString().trim();
        String password = this.mPassword.getText().toString().trim();
        // debugKey stays empty unless the debug box is checked, and it is always passed to
        // LoginParams.
        String debugKey = "";

        if (mDebug.isChecked()) {
            // The key is built from the trimmed phone plus a fixed suffix, then passed through
            // MD5.hexdigest.
            debugKey = mPhone.getText().toString().trim() + "DEBUG_SALT_PLACEHOLDER";
            debugKey = MD5.hexdigest(debugKey);
        }

        // The loading state set here is cleared either by the error branch below or at the end of
        // loadUserProfile.
        showLoading(true);

        LoginParams params = new LoginParams(phone, password, debugKey);
        api.login(params, new ApiClient.ResultCallback<Void>()
        {
            @Override
            public void onSuccess(Void data)
            {
                // registerPush and loadUserProfile start together and do not wait on each other.
                // The push result is ignored, so only the profile request decides when the screen
                // moves on.
                appState.setLoggedIn(true);

                registerPush();
                loadUserProfile();
            }

            @Override
            public void onError(String msg, String errorCode, String errorField)
            {
                // A failed login keeps the user on this screen, shows the server message and
                // leaves the form as it was.
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                Log.d(tag, "fail" + msg);
                showLoading(false);
            }
        });
    }

    @OnClick(R.id.btn_register)
    public void register()
    {
        EventTracker.onEvent(LoginActivity.this, tag, "注册");
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The debug checkbox is hidden as soon as the activity is created. This relies on
        // super.onCreate having already bound mDebug.
        mDebug.setVisibility(View.GONE);
    }
}
