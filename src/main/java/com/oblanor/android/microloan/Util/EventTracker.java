package com.oblanor.android.microloan.Util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Analytics events (page, label). No analytics SDK is in the build, so each event goes to the log.
 * Not the form-field recorder, which is tracking.EventTracker.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void onEvent(Context context, String page, String label) {
        Log.d(TAG, "event page=" + page + " label=" + label);
    }

    public static void trackResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void trackPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    /**
     * status is the timing bucket from RequestTimingLogger, such as "ok_200ms" or "fail_1s+".
     */
    public static void trackRequest(Context context, String url, String status, int statusCode, String error) {
        Log.d(TAG, "request url=" + url + " status=" + status + " code=" + statusCode
                + (error == null ? "" : " error=" + error));
    }
}
