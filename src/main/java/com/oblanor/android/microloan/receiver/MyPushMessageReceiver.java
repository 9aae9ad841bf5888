/*
 * Receives Baidu Push callbacks. A successful bind posts the push user id, channel id, the
 * device's ANDROID_ID and a device type to "push/register" through the http ApiClient. Clicking a
 * notification starts MainActivity in a fresh task. The tag, unbind and message callbacks only
 * build a description string and write it to the debug log through log, and onNotificationArrived
 * does nothing.
 */
package com.oblanor.android.microloan.receiver;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.http.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Baidu SDK invokes these overrides; each one receives the receiver's Context, which is not an
 * Activity.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
    /**
     * TAG to Log
     */
    public static final String logTag = MyPushMessageReceiver.class
            .getSimpleName();

    /**
     * Writes at debug level under logTag, including the Context's toString so the calling
     * component shows in the log.
     */
    private void log(Context context, String str) {
        Log.d(logTag, "context = " + context + " string = " + str);
    }

    /**
     * 绑定请求的结果回调。
     * 绑定成功（errorCode 为 0）时，把 user id 和 channel id 连同设备信息上传到应用 server。
     *
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, final String appid, final String userId, final String channelId, String requestId) {
        // Built before the errorCode check so that failed binds are logged too.
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;
        if (errorCode == 0) {

            RequestParams requestParams = new RequestParams();
            requestParams.put("push_user_id", userId);
            requestParams.put("push_channel_id", channelId);
            // ANDROID_ID comes from Settings.Secure and is sent alongside the push ids so the
            // server can tie them to this device.
            requestParams.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            requestParams.put("device_type", "3");
            // The post goes through the http ApiClient with a loopj JsonHttpResponseHandler. Only
            // a JSON-object success response is logged; the failure override and the plain-string
            // success override are empty, so a failed registration leaves no trace here.
            ApiClient.getInstance(context).post("push/register", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d(logTag, " onSuccess = " + response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                }
            });
        }
        // Runs for every errorCode, after the upload has only been started, not finished.
        log(context, responseString);
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        // 读取自定义内容中的 mykey
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            try {
                // A customContentString that is not valid JSON throws JSONException, which is
                // printed below, and the method still goes on to log the message.
                customJson = new JSONObject(customContentString);
                // isNull is true both when "mykey" is absent and when it maps to JSON null, so
                // getString runs only for a real value.
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        log(context, messageString);
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        log(context, notifyString);

        // 跳到 App 的主页面，不处理消息体内容
        Intent launchIntent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed from a non-Activity context, and
        // FLAG_ACTIVITY_CLEAR_TASK, which only works together with it, empties the existing task
        // so MainActivity becomes its only activity. This differs from JPushReceiver, which uses
        // CLEAR_TOP.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launchIntent);
    }

    /**
     * 设置 tag 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        // Logged only; the success and failure tag lists are not stored anywhere.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        log(context, responseString);
    }

    /**
     * 删除 tag 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        // Logged only, like onSetTags.
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        log(context, responseString);
    }

    /**
     * 列举 tag 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        // requestId is left out of this log line, unlike the other callbacks.
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        log(context, responseString);
    }

    /**
     * 解绑结果的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param requestId
     *            请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Logged only; no local push state is cleared on unbind.
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        log(context, responseString);
    }

    /**
     * Empty, so the arrival of a notification is neither logged nor handled.
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
    }
}
