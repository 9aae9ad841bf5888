/*
 * Decides whether a log of the given type is due, builds its JSON payload and posts it through the
 * shared HTTP client. Success is recorded only from the server's answer. collect fills the
 * payload: device fields for DeviceInfo, package and version fields for any other type. The call
 * is asynchronous, so uploadIfStale returns before the answer arrives, and the type stays stale
 * until then.
 */
package com.oblanor.android.microloan.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Util.DeviceInfo;
import com.oblanor.android.microloan.http.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the device or app information (POST log/upload, fields "type" and "data", a JSON
 * object) when AppState says the last upload of that type is stale, and marks it uploaded once
 * the server accepts it.
 */
public class LogTaskRunner {
    private static final String TAG = "LogTaskRunner";

    public static void uploadIfStale(Context context, final LogType type) {
        // Nothing is collected or sent while AppState reports the last upload of this type as
        // current.
        if (!AppState.getInstance().isLogStale(type)) return;
        JSONObject data;
        try {
            data = collect(context, type);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Log.e(TAG, "cannot collect " + type, e);
            return;
        }
        RequestParams params = new RequestParams();
        // Sends the constant's name, "DeviceInfo" or "App".
        params.put("type", type.name());
        // The payload travels as a JSON string inside a form field, not as a JSON body.
        params.put("data", data.toString());
        ApiClient.getInstance(context).post("log/upload", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optString yields an empty string when status is missing, so only an explicit
                // "ok" marks the upload. Any other answer, or an HTTP failure (no failure handler
                // is overridden), leaves the type stale.
                if ("ok".equals(response.optString("status"))) {
                    AppState.getInstance().markLogUploaded(type);
                }
            }
        });
    }

    private static JSONObject collect(Context context, LogType type)
            throws JSONException, PackageManager.NameNotFoundException {
        JSONObject data = new JSONObject();
        // Any type other than DeviceInfo takes the package branch.
        if (type == LogType.DeviceInfo) {
            DeviceInfo info = DeviceInfo.getInstance();
            data.put("osVersion", info.osVersion);
            data.put("model", info.model);
            data.put("manufacturer", info.manufacturer);
            data.put("channel", info.channel);
        } else {
            // Flags 0 ask for no extra details; the name and version fields read below are filled
            // regardless.
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            data.put("package", pkg.packageName);
            data.put("versionName", pkg.versionName);
            data.put("versionCode", pkg.versionCode);
            data.put("appVersion", AppState.getInstance().getAppVersion());
        }
        return data;
    }
}
