/*
 * Changes the password of a signed-in user who knows the old one. handleClick trims both fields
 * and validates them. Only if they pass does changePassword call api.updatePassword. Success opens
 * ResetPasswordSuccessActivity and finishes this screen.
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

public class ModifyPasswordActivity extends BaseActivity {

    @Bind(R.id.et_old_password)
    EditText passwordOld;
    @Bind(R.id.et_new_password)
    EditText passwordNew;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }


    @OnClick(R.id.btn_confirm)
    public void handleClick() {
        EventTracker.onEvent(this, tag, "确定");
        // Values are trimmed before checking and sending, so "  abc123 " counts as six characters
        // and is sent as "abc123".
        String old = passwordOld.getText().toString().trim();
        String newPass = passwordNew.getText().toString().trim();

        if(validatePasswords(old, newPass)) {
            changePassword(old, newPass);
        }
    }

    private Boolean validatePasswords(String oldPass, String newPass) {
        String error = null;

        // A short value in either field gives the same message. For example, old "12345" with new
        // "123456" fails on the old one.
        if(oldPass.length() < 6 || newPass.length() < 6) {
            error = "请输入最少6位密码";
        }

        if(error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public void changePassword(String oldPass, String newPass) {
        // No loading indicator is shown. The screen stays open unless the call succeeds.
        api.updatePassword(oldPass, newPass, new ToastCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Intent intent = new Intent(ModifyPasswordActivity.this, ResetPasswordSuccessActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
}
