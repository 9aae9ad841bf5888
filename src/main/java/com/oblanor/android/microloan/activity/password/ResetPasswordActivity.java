/*
 * Final recovery step: the user types a new password twice. onClick runs validateInputs, and only
 * on success does submitReset send the trimmed first field through api.confirmPasswordReset. A
 * successful reset opens ResetPasswordSuccessActivity and finishes this screen.
 */
package com.oblanor.android.microloan.activity.password;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.BaseActivity;

/**
 * 重设密码
 */
public class ResetPasswordActivity extends BaseActivity {

    @Bind(R.id.et_new_password)
    EditText mPwd1Et;
    @Bind(R.id.et_new_password_confirm)
    EditText mPwd2Et;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    /**
     * Only the first field is sent, since validateInputs has already required both to match.
     */
    public void submitReset() {
        showLoading(true);
        api.confirmPasswordReset(mPwd1Et.getText().toString().trim(), new ToastCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Intent intent = new Intent(ResetPasswordActivity.this, ResetPasswordSuccessActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so Back from the success page does not return to
                // it.
                finish();
            }
        });

    }

    @OnClick(R.id.btn_confirm)
    public void onClick() {
        EventTracker.onEvent(this, tag, "确定");
        if (validateInputs()) {
            submitReset();
        }
    }

    private Boolean validateInputs() {
        String error = null;
        String p1 = mPwd1Et.getText().toString().trim();
        String p2 = mPwd2Et.getText().toString().trim();

        // Matching is checked before length. "abc" against "abd" reports a mismatch, "abc" twice
        // reports the length, and "abc123 " matches "abc123" after trimming.
        if (!p1.equals(p2)) {
            error = "两次输入不一致";
        } else if (p1.length() < 6) {
            error = "请输入最少6位密码";
        }

        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
}
