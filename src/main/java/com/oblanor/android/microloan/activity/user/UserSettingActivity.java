/*
 * Settings screen with password change, password recovery and logout. Taps on the three rows reach
 * onClick, which records an analytics event and then either opens a password screen or runs
 * logout. Logout first asks the server to drop the push registration, then to end the session.
 * Only when the logout call succeeds are the login flag, the session and the app image directory
 * cleared and MainActivity brought to the front.
 */
package com.oblanor.android.microloan.activity.user;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.ImageFileHelper;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.password.ForgetPasswordActivity;
import com.oblanor.android.microloan.activity.password.ModifyPasswordActivity;
import com.oblanor.android.microloan.api.ApiClient;
import com.oblanor.android.microloan.api.PushChannelParams;

public class UserSettingActivity
		extends BaseActivity
		implements View.OnClickListener {


	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_setting;
	}

	/**
	 * This is both the View.OnClickListener method and the ButterKnife target, so the binder
	 * routes all three ids here.
	 */
	@Override
	@OnClick({R.id.setting_change_pw, R.id.setting_getback_pw, R.id.setting_logout})
	public void onClick(View view) {
		// Each case tracks an event under the screen tag before acting, so a new row needs its own
		// case here and its id in the @OnClick list.
		switch (view.getId()) {
			case R.id.setting_change_pw:
				//修改密码
				EventTracker.onEvent(this, tag, "修改密码");
				startActivity(new Intent(this, ModifyPasswordActivity.class));
				break;
			case R.id.setting_getback_pw:
				//找回密码
				EventTracker.onEvent(this, tag, "忘记密码");
				startActivity(new Intent(this, ForgetPasswordActivity.class));
				break;
			case R.id.setting_logout:
				EventTracker.onEvent(this, tag, "退出登录");
				logout();
				break;
		}
	}

	/**
	 * The loading indicator is turned on here and turned off only in onSuccess. The push
	 * unregister request is sent without waiting for its result.
	 */
	public void logout() {
		showLoading(true);
		unregisterPush();
		api.logout(new ToastCallback<Void>() {
			@Override
			public void onSuccess(Void response) {
				// Runs only after the server accepts the logout; local state is cleared before
				// MainActivity is started.
				appState.setLoggedIn(false);
				appState.clearSession();
				ImageFileHelper.clearAppDirectory();
				Intent intent = new Intent(UserSettingActivity.this, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing
				// MainActivity in the task, this screen included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				showLoading(false);
			}
		});
	}

	private void unregisterPush() {
		PushChannelParams params = new PushChannelParams(appState.getPushChannelId());
		// Both callbacks are empty, so success and failure of the unregister call are ignored.
		api.unregisterPush(params, new ApiClient.ResultCallback<Void>() {
			@Override
			public void onSuccess(Void response) {

			}

			@Override
			public void onError(String msg, String errorCode, String errorField) {

			}
		});
	}
}
