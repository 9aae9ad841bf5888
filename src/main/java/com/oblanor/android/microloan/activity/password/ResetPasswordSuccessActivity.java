/*
 * Confirmation screen shown after a password change or reset. The button, onBackPressed and the
 * back key all lead to backToMain, which clears the session and brings MainActivity to the top of
 * the task.
 */
package com.oblanor.android.microloan.activity.password;

import android.content.Intent;
import android.view.KeyEvent;

import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.activity.MainActivity;

/**
 * 修改成功页
 */
public class ResetPasswordSuccessActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password_success;
    }

    private void backToMain(){
        // The session is cleared before MainActivity starts.
        appState.clearSession();
        Intent intent = new Intent(ResetPasswordSuccessActivity.this,MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, every activity above it is
        // closed, including earlier password screens still on the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @OnClick(R.id.pwdsuccess_confirm)
    void gotoNext(){
        EventTracker.onEvent(this,tag,"确定");
        backToMain();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backToMain();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true without calling super, so the back key press is handled only here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
