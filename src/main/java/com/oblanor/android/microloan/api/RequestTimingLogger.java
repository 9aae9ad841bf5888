/*
 * Puts a request's duration into a coarse bucket and reports it to EventTracker with the URL,
 * status code and error.
 */
package com.oblanor.android.microloan.api;

import android.text.TextUtils;

import com.oblanor.android.microloan.Util.AppContext;
import com.oblanor.android.microloan.Util.EventTracker;

public class RequestTimingLogger {
	public static void report(String url, long time, int statusCode, String error) {
		String millis = "unknown";
		if (time >= 0 && time <= 100) {
			millis = "100ms";
		} else if (time <= 1000) {
			// Rounds up to the next 200 ms step: 350 gives 400ms and 1000 gives 1000ms. A negative
			// time also lands here and gives 200ms.
			for (int i = 1; i <= 5; i++) {
				if (time <= i * 200) {
					millis = i * 200 + "ms";
					break;
				}
			}
		} else {
			millis = "1s+";
		}
		// Any non-empty error marks a failure, e.g. fail_400ms; otherwise the result is ok_400ms.
		String status = TextUtils.isEmpty(error) ? "ok" : "fail";
		status = status + "_" + millis;
		EventTracker.trackRequest(AppContext.getContext(), url, status, statusCode, error);
	}
}
