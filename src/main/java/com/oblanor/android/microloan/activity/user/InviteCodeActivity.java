/*
 * Lets the user enter an invite code, submit it and see the code already bound. onCreate attaches
 * a FieldTracker to the input, hides the bound-code panel and asks the server for the current
 * code. Submitting strips spaces and sends the code; on success the bound code is reloaded, which
 * swaps the edit area for the panel showing it. Submit errors are recorded with formTracker, and
 * events are uploaded in onStop.
 */
package com.oblanor.android.microloan.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.api.ApiClient.ResultCallback;
import com.oblanor.android.microloan.tracking.FieldTracker;

public class InviteCodeActivity extends BaseActivity {

    @Bind(R.id.invite_code_text)
    EditText inviteCode;
    @Bind(R.id.invite_code_edit_layout)
    LinearLayout editLayout;
    @Bind(R.id.add_invite_code_added)
    LinearLayout added;
    @Bind(R.id.add_invite_code_num)
    TextView usedCode;
    /**
     * Initialised during construction, so getInstance receives the activity before onCreate has
     * run.
     */
    com.oblanor.android.microloan.tracking.EventTracker formTracker =
            com.oblanor.android.microloan.tracking.EventTracker.getInstance(this);

    private void showUsedCode(String code) {
        // An empty code leaves the edit area visible and the panel as it was.
        if (!TextUtils.isEmpty(code)) {
            added.setVisibility(View.VISIBLE);
            usedCode.setText(code);
            editLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_submit)
    public void submitInviteCode() {
        EventTracker.onEvent(this, tag, "提交");
        // Every space is removed, e.g. "AB 12 3" becomes "AB123"; an empty field is still
        // submitted as an empty string.
        final String code = inviteCode.getText().toString().replace(" ", "");
        if (code != null)
            submitCode(code);
    }

    private void submitCode(final String code) {
        showLoading(true);
        api.bindInviteCode(code, new ToastCallback<Void>() {
            @Override
            public void onError(String msg, String errorCode, String errorField) {
                super.onError(msg, errorCode, errorField);
                // The error is logged under the same "invite_codes:code" key that the FieldTracker
                // in onCreate uses for the input.
                formTracker.track(com.oblanor.android.microloan.tracking.EventTracker.EventType.server, "invite_codes:code", code,
                        errorCode);
            }

            @Override
            public void onSuccess(Void s) {
                // loadInviteCode shows loading again and hides it in both of its callbacks.
                loadInviteCode();
                // The reduction changes the loan's figures, so they are fetched again.
                appState.invalidateLoanCache();
            }
        });
    }

    final void loadInviteCode() {
        showLoading(true);
        api.getInviteCode(new ResultCallback<String>() {
            @Override
            public void onSuccess(String code) {
                if (!TextUtils.isEmpty(code))
                    showUsedCode(code);
                showLoading(false);
            }

            @Override
            public void onError(String msg, String errorCode, String errorField) {
                showLoading(false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_invitecode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FieldTracker("invite_codes:code", formTracker).bind(inviteCode);
        // The panel stays hidden until loadInviteCode finds a non-empty code.
        added.setVisibility(View.GONE);
        loadInviteCode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so tracked events are sent whenever the screen leaves view.
        com.oblanor.android.microloan.tracking.EventTracker.getInstance(this).upload();
    }
}
