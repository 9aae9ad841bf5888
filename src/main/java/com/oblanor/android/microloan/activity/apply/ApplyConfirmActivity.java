/*
 * Reads the default amount and the selected plan from appState, fetching the plans again first
 * when they are stale, and shows the amount, the term and the planned total derived through
 * Loan.create. The SMS button opens ImageCodeDialog, and onConfirm asks the server for a code and
 * starts the resend countdown. Submit checks the code and the agreement locally, then posts
 * LoanRepayParams built from the fields showPlan set. After the server accepts, the loan cache is
 * dropped and the account and then the current loan are fetched, and MainActivity opens whether
 * those fetches succeed or fail.
 */
package com.oblanor.android.microloan.activity.apply;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.MoneyFormatter;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.api.ApiClient;
import com.oblanor.android.microloan.api.CaptchaParams;
import com.oblanor.android.microloan.api.LoanRepayParams;
import com.oblanor.android.microloan.dialog.ImageCodeDialog;
import com.oblanor.android.microloan.model.Account;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.RepayType;
import com.oblanor.android.microloan.model.RepaymentCalculator;
import com.oblanor.android.microloan.ui.LabelValueView;

import java.util.List;

/**
 * Last step of an application: shows the chosen amount and term, asks for an SMS code (after an
 * image captcha) and the agreement to both contracts, then submits the application.
 */
public class ApplyConfirmActivity extends BaseActivity
        implements ImageCodeDialog.OnCodeConfirmListener, View.OnClickListener {

    private EditText mSmsCodeInput;
    private Button mSendBtn;
    private CheckBox mAgreeContract;
    private ImageCodeDialog captchaDialog;
    /**
     * Cents, taken from appState's default amount and sent unchanged with the application.
     */
    private int amount;
    /**
     * Term of the plan on screen; only showPlan sets it, and submit sends it.
     */
    private int loanDays;
    /**
     * The planned total, the same figure the schedule opened from here shows.
     */
    private int repayAmount;

    /**
     * 60-second resend lock ticking once a second; it starts only after requestSmsCode succeeds
     * and is cancelled in onDestroy so no tick reaches the button after the screen is gone.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mSendBtn.setEnabled(false);
            // millisUntilFinished / 1000 truncates, so 42,700 ms left shows 42s.
            mSendBtn.setText(getString(R.string.sms_code_resend, millisUntilFinished / 1000 + "s"));
        }

        @Override
        public void onFinish() {
            mSendBtn.setEnabled(true);
            // An empty argument gives the plain resend label once the wait is over.
            mSendBtn.setText(getString(R.string.sms_code_resend, ""));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        amount = appState.getDefaultAmount();
        if (appState.isPlanStale()) {
            // A money-saving item changed the rates: the plans are fetched again and the chosen
            // term's plan is taken (setLoanPlans swaps it in), so the figures are those the
            // submitted loan will have.
            showLoading(true);
            api.evaluateProducts(new ToastCallback<List<RepaymentCalculator>>() {
                @Override
                public void onSuccess(List<RepaymentCalculator> plans) {
                    showLoading(false);
                    appState.setLoanPlans(plans);
                    showPlan(appState.getSelectedPlan());
                }
            });
        } else {
            showPlan(appState.getSelectedPlan());
        }

        mSmsCodeInput = (EditText) findViewById(R.id.et_sms_code);
        mSendBtn = (Button) findViewById(R.id.btn_sms_code);
        mAgreeContract = (CheckBox) findViewById(R.id.cb_agree_contract);
        // Every listed view routes to onClick, which dispatches on the view id.
        for (int id : new int[]{R.id.btn_sms_code, R.id.btn_repay_detail, R.id.tv_apply_contract,
                R.id.tv_receipt_contract, R.id.btn_submit}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Keeps loanDays and repayAmount in step with the figures displayed, so the submitted values
     * match what the user saw.
     */
    private void showPlan(RepaymentCalculator plan) {
        loanDays = plan.getLoanDays();
        // The planned total of a loan built from this amount and plan becomes repayAmount.
        repayAmount = Loan.create(amount, plan).getPlanned().getTotal();
        ((LabelValueView) findViewById(R.id.lv_apply_amount)).setValue(MoneyFormatter.formatYuan(amount));
        ((LabelValueView) findViewById(R.id.lv_apply_days)).setValue(loanDays + "天");
        ((LabelValueView) findViewById(R.id.lv_repay_amount)).setValue(MoneyFormatter.formatYuan(repayAmount));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sms_code:
                EventTracker.onEvent(this, tag, "请求短信验证码");
                // A new dialog is made on each tap, and captchaDialog keeps the latest one so
                // onConfirm can dismiss it.
                captchaDialog = new ImageCodeDialog();
                Bundle bundle = new Bundle();
                // The dialog gets the user's phone through its arguments under the key phone.
                bundle.putString("phone", appState.getUserPhone());
                captchaDialog.setArguments(bundle);
                captchaDialog.show(getSupportFragmentManager(), "capcha");
                break;
            case R.id.btn_repay_detail:
                EventTracker.onEvent(this, tag, "还款明细");
                RepayScheduleActivity.start(this, 1);
                break;
            case R.id.tv_apply_contract:
                EventTracker.onEvent(this, tag, "示例快贷借款还款协议");
                // Index 0 is the loan and repayment agreement and 1 the debit authorisation,
                // matching ContractActivity.
                ContractActivity.start(this, 0);
                break;
            case R.id.tv_receipt_contract:
                EventTracker.onEvent(this, tag, "委托划扣授权书");
                ContractActivity.start(this, 1);
                break;
            case R.id.btn_submit:
                EventTracker.onEvent(this, tag, "提交申请");
                submit();
                break;
        }
    }

    /**
     * Called by ImageCodeDialog with the image code; the dialog is dismissed in every case, even
     * when nothing is sent.
     */
    @Override
    public void onConfirm(String captcha) {
        // As on the register screen, a code shorter than 4 characters sends nothing.
        if (!TextUtils.isEmpty(captcha) && captcha.length() >= 4) {
            CaptchaParams params = new CaptchaParams(captcha, appState.getUserPhone(),
                    CaptchaParams.CaptchaService.apply_loan);
            // The countdown starts only when the server accepts the request; a failure goes to
            // ToastCallback's error handling and leaves the button enabled.
            api.requestSmsCode(params, new ToastCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    countDownTimer.start();
                }
            });
        }
        captchaDialog.dismiss();
    }

    /**
     * Nothing is sent unless the trimmed code has at least 4 characters and the agreement box is
     * ticked; each failed check shows its own toast.
     */
    private void submit() {
        String smsCode = mSmsCodeInput.getText().toString().trim();
        if (smsCode.length() < 4) {
            Toast.makeText(this, "短信验证码输入有误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mAgreeContract.isChecked()) {
            Toast.makeText(this, "请选择同意借款协议", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading(true);
        // LoanRepayParams takes the longitude before the latitude.
        LoanRepayParams params = new LoanRepayParams(loanDays, amount, repayAmount,
                RepayType.FULL.getCode(), appState.getLongitude(), appState.getLatitude(), smsCode);
        // On success the loading state stays on through the follow-up fetches and is switched off
        // in goToMain.
        api.submitApply(params, new ToastCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The account (verified now that it has an application) and the new loan are
                // fetched before Main opens, so its first page shows the loan.
                appState.invalidateLoanCache();
                // Shared by both account branches, so Main opens whether the loan loads or fails.
                final ApiClient.ResultCallback<Loan> toMain = new SilentCallback<Loan>() {
                    @Override
                    public void onSuccess(Loan loan) {
                        goToMain();
                    }

                    @Override
                    public void onError(String msg, String errorCode, String errorField) {
                        super.onError(msg, errorCode, errorField);
                        goToMain();
                    }
                };
                // The account is fetched and stored before the loan is requested.
                api.getUserInfo(new SilentCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {
                        appState.setAccount(account);
                        loadCurrentLoan(toMain);
                    }

                    @Override
                    public void onError(String msg, String errorCode, String errorField) {
                        // Without the account, a false return from loadCurrentLoan sends the user
                        // straight to Main instead of waiting on toMain.
                        if (!loadCurrentLoan(toMain)) goToMain();
                    }
                });
            }
        });
    }

    private void goToMain() {
        showLoading(false);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task, and finish
        // closes this screen as well, so Back does not lead back into the application flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
