/*
 * Second recovery step, opened when phone verification returns an enabled toggle. The user enters
 * an ID number, which is sent together with the phone and SMS code carried over in the intent.
 * onCreate reads the extras before wiring the views, so both values are set before any submit.
 * Next is enabled only while the input passes the "identity_id" rule, and success opens
 * ResetPasswordActivity.
 */
package com.oblanor.android.microloan.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.api.IdentityVerifyParams;
import com.oblanor.android.microloan.ui.ClearableEditText;
import com.oblanor.android.microloan.ui.FieldValidator;
import com.oblanor.android.microloan.ui.FillCheckListener;

/**
 * 验证身份证号
 */
public class ForgetPasswordIdentifyActivity extends BaseActivity {
    private ClearableEditText identityInput;
    private Button nextBtn;
    /**
     * Read from the extra "1". getStringExtra returns null when the extra is absent.
     */
    private String phone;
    /**
     * Read from the extra "2".
     */
    private String smsCode;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password_identify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        initViews();

    }

    private void initViews(){
        identityInput = (ClearableEditText) findViewById(R.id.et_identity_id);
        nextBtn = (Button) findViewById(R.id.btn_next);
        //添加输入监听，刷新按钮状态
        FieldValidator.watchAll(new FillCheckListener() {
            @Override
            public void onCheckResult(boolean isFill) {
                nextBtn.setEnabled(isFill);
            }
        }, new TextView[]{ identityInput }, new String[]{ "identity_id" });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(ForgetPasswordIdentifyActivity.this, tag, "确定");
                submitIdentity();
            }
        });
    }

    private void readExtras() {
        Intent intent = getIntent();
        phone=intent.getStringExtra("1");
        smsCode=intent.getStringExtra("2");
    }

    private void submitIdentity(){
        // Loading is hidden only in onSuccess.
        showLoading(true);
        // This three-argument form takes the phone, then the ID, then the code, unlike the
        // two-argument form used in the phone step.
        IdentityVerifyParams params=new IdentityVerifyParams(phone,identityInput.getText().toString(),smsCode);
        api.forgetPassword(params, new ToastCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        showLoading(false);
                        Intent intent = new Intent(ForgetPasswordIdentifyActivity.this, ResetPasswordActivity.class);
                        // This activity is not finished, so Back on the reset screen returns here.
                        startActivity(intent);
                    }

                });
    }

}
