/*
 * Links a Taobao account for the current loan through a server task that runs in several steps,
 * tracked by the FetchState field. The first submit opens a task and stores its id and an
 * encryption key, then calls onSubmit again to send the account and the RSA-encrypted password.
 * Each later reply status can move state to an image-captcha step, an SMS-code step, failure or
 * completion, and showStateInputs redraws the inputs to match. Every step request reuses taskId,
 * and a new task is opened only from init or failed. On completion the account is bound, the
 * cached loan is invalidated and the screen closes.
 */
package com.oblanor.android.microloan.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.RsaEncryptor;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.model.ContactInfo;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.api.SignUpParams;
import com.oblanor.android.microloan.ui.FieldValidator;
import com.oblanor.android.microloan.ui.FillCheckListener;

public class TaoBaoActivity extends BaseActivity {
    @Bind(R.id.et_tb_account)
    EditText mAccount;
    @Bind(R.id.et_tb_password)
    EditText mPassword;
    @Bind(R.id.et_tb_smscode)
    EditText mSmsCode;
    @Bind(R.id.et_image_code)
    EditText mCapcha;
    @Bind(R.id.iv_image_code)
    ImageView mCapchaImage;
    @Bind(R.id.ll_capcha)
    View mCapchaContainer;
    @Bind(R.id.btn_submit)
    Button mSubmitBtn;
    @Bind(R.id.tv_current_product_info)
    TextView mInfoText;

    /**
     * These must stay final with literal values: that makes them constant expressions, which is
     * what lets onSubmit use them as case labels in its switch on the reply status.
     */
    final private String failStatus = "fail";
    final private String outputVerifyCodeStatus = "output_verifycode";
    final private String needParamStatus = "need_param";
    final private String finishFetchDataStatus = "finish_fetch_data";
    final private String wrongSecondPasswordStatus = "wrong_second_password";
    final private String wrongVerifyCodeStatus = "wrong_verifycode";

    /**
     * Starts at init; onSubmit and the reply callbacks change it, and showStateInputs reads it.
     */
    FetchState state = FetchState.init;
    String taskId;
    /**
     * Taken from the task-start reply's check code and used to encrypt the password in the
     * postData step.
     */
    String publicKey;
    /**
     * Image URL from the reply that asked for a captcha; showStateInputs loads it into the captcha
     * image.
     */
    String captchaUrl;

    enum FetchState {
        init, postData, capcha, smsCode, done, wrongCapcha, wrongSmsCode, failed
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_taobao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Loan loan = appState.getCurrentLoan();
        int limit, term;
        // Uses the current loan's planned principal and length only when a loan exists; otherwise
        // falls back to the app-wide default amount and term.
        if (appState.hasCurrentLoan() && loan != null) {
            limit = loan.getPlanned().getPrincipal();
            term = loan.getLoanDays();
        } else {
            limit = appState.getDefaultAmount();
            term = appState.getTerm();
        }
        int score = getIntent().getIntExtra("amount", 0);
        // Amount and score are integer-divided by 100 before formatting, so a principal of 50000
        // shows as 500 and a score of 12345 as 123; a missing amount extra shows as 0.
        mInfoText.setText(String.format(getResources().getString(R.string.scored_item_info), limit / 100, term, score / 100));
        showStateInputs();

        // Submit is enabled only while both account and password pass the check; the captcha and
        // SMS fields are not watched.
        FieldValidator.watchAll(new FillCheckListener() {
            @Override
            public void onCheckResult(boolean passed) {
                mSubmitBtn.setEnabled(passed);
            }
        }, new EditText[]{mAccount, mPassword}, new String[]{"string", "string"});
    }

    @OnClick(R.id.btn_submit)
    public void onSubmit() {
        // Loading is hidden again by the reply handling below, either on a status other than done
        // or in onBindSuccess.
        showLoading(true);
        final SignUpParams params = SignUpParams.create("hc_taobao");
        switch (state) {
            // A failed task is started again, so a corrected password is sent.
            case failed:
            case init:
                // With no task yet, this request opens one; on success the task id and check code
                // are stored, state moves to postData, and onSubmit calls itself so the
                // credentials go out at once through the default branch.
                api.submitTermite(params, new SilentCallback<ContactInfo>() {
                    @Override
                    public void onSuccess(ContactInfo contactInfo) {
                        taskId = contactInfo.getTaskId();
                        state = FetchState.postData;
                        publicKey = contactInfo.getCheckCode();
                        onSubmit();
                    }
                });
                return;
            default:
                // account is final because the bind call inside the reply callback reads it after
                // this method has returned.
                final String account = mAccount.getText().toString().trim();
                String password = mPassword.getText().toString().trim();
                String imageCode = mCapcha.getText().toString().trim();
                String smsCode = mSmsCode.getText().toString().trim();
                // Each step is tied to the task opened earlier, and the state picks the one extra
                // field to send, e.g. in capcha or wrongCapcha only the image code is added.
                params.setId(taskId);
                switch (state) {
                    case postData:
                        params.setUsername(account);
                        // The password leaves the device only as ciphertext made with the public
                        // key from the task-start reply.
                        params.setPassword(RsaEncryptor.encrypt(publicKey, password));
                        break;
                    case capcha:
                    case wrongCapcha:
                        params.setRandcode(imageCode);
                        break;
                    case smsCode:
                    case wrongSmsCode:
                        params.setPassword2(smsCode);
                }
                api.submitTermite(params, new ResultCallback<ContactInfo>() {
                    @Override
                    public void onSuccess(ContactInfo contactInfo) {
                        // A status not listed here leaves state unchanged, so the same inputs are
                        // shown again and the next submit repeats the current step.
                        switch (contactInfo.getStatus()) {
                            case needParamStatus:
                                state = FetchState.smsCode;
                                break;
                            case failStatus:
                                state = FetchState.failed;
                                break;
                            case outputVerifyCodeStatus:
                                state = FetchState.capcha;
                                captchaUrl = contactInfo.getCheckCode();
                                break;
                            case finishFetchDataStatus:
                                state = FetchState.done;
                                break;
                            case wrongSecondPasswordStatus:
                                state = FetchState.wrongSmsCode;
                                break;
                            case wrongVerifyCodeStatus:
                                state = FetchState.wrongCapcha;
                                break;
                        }
                        showStateInputs();
                        // Only the done state goes on to bind the account; every other outcome
                        // ends loading and waits for the user's next submit.
                        if (state == FetchState.done) {
                            api.bindEcAccount(account, new ResultCallback<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    onBindSuccess();
                                }
                            });
                        } else {
                            showLoading(false);
                        }
                    }
                });
        }
    }

    /**
     * Hides loading, confirms with a toast, invalidates the cached loan and closes the screen.
     */
    final void onBindSuccess() {
        showLoading(false);
        Toast.makeText(this, "绑定成功，减息结果将在稍后更新", Toast.LENGTH_SHORT).show();
        appState.invalidateLoanCache();
        finish();
    }

    /**
     * Error handler for the step requests: after the base toast handling, any error sets state to
     * failed, so the next submit opens a new task.
     */
    abstract class ResultCallback<T> extends ToastCallback<T> {
        @Override
        public void onError(String msg, String errorCode, String errorField) {
            super.onError(msg, errorCode, errorField);
            state = FetchState.failed;
            showStateInputs();
        }
    }

    // Shows the captcha / SMS inputs that the current state needs
    final void showStateInputs() {
        // Both code inputs start hidden and the message empty, so each state turns on only what it
        // needs.
        int capchaVisibility = View.GONE, smsVisibility = View.GONE;
        String message = "";
        switch (state) {
            case init:
            case postData:
            case done:
                break;
            case failed:
                message = "绑定失败，请确认账号密码正确";
                break;
            case capcha:
                // The image is fetched only when a URL was received; the wrongCapcha case keeps
                // the image already shown.
                if (!TextUtils.isEmpty(captchaUrl)) {
                    ImageLoader.getInstance().displayImage(captchaUrl, mCapchaImage);
                }
                capchaVisibility = View.VISIBLE;
                break;
            case smsCode:
                // Once the SMS step is reached, the account and password can no longer be edited.
                mAccount.setEnabled(false);
                mPassword.setEnabled(false);
                smsVisibility = View.VISIBLE;
                break;
            case wrongCapcha:
                capchaVisibility = View.VISIBLE;
                message = "验证码错误，请重新输入";
                break;
            case wrongSmsCode:
                smsVisibility = View.VISIBLE;
                message = "短信验证码错误，请重新输入";
                break;
        }
        // Both code fields are cleared on every call, so an old captcha or SMS code is not resent
        // with the next step.
        mSmsCode.setText("");
        mCapcha.setText("");
        mCapchaContainer.setVisibility(capchaVisibility);
        mSmsCode.setVisibility(smsVisibility);
        // Only the failed and wrong-code states set a message, so only they show a toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

}
