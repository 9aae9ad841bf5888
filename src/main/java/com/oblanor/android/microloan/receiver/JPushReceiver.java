/*
 * Handles JPush broadcasts. A new registration id is stored in AppState and, if the user is logged
 * in, uploaded through ApiClient.registerPush. An opened notification brings MainActivity to the
 * front. The message-received and notification-received actions are matched but do nothing.
 */
package com.oblanor.android.microloan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.api.ApiClient;
import com.oblanor.android.microloan.api.PushChannelParams;

/**
 * 接收 JPush 广播的 BroadcastReceiver
 */
public class JPushReceiver extends BroadcastReceiver {
    private ApiClient pushService;
    private AppState appState;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Looked up here, not when the receiver is created: a host may create manifest receivers
        // before the Application's onCreate has set these up.
        pushService = ApiClient.requireInstance();
        appState = AppState.getInstance();
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // The id is stored even when no user is logged in, so AppState always holds the latest
            // registration id whether or not it was uploaded.
            appState.setPushChannelId(regId);           //更新Appstate中的id

            // 已登录时才上传 registration id
            if (appState.isLoggedIn()) {
                PushChannelParams channelParams = new PushChannelParams(regId);
                // Both callbacks are empty, so neither a success nor an error of the upload
                // changes any state here.
                pushService.registerPush(channelParams, new ApiClient.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }

                    @Override
                    public void onError(String msg, String errorCode, String errorField) {
                    }
                });
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 收到信息
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // 收到通知
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 点击通知

            // 跳到 App 首页，不处理消息类型
            Intent i = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in
            // its task so that instance comes to the front. FLAG_ACTIVITY_NEW_TASK is required
            // because a receiver's Context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
