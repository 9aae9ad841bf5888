/*
 * Wraps a push channel id as the push_channel_id field; UserSettingActivity sends it to drop the
 * push registration at logout.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

public class PushChannelParams {
	private String pushChannelId;

	public PushChannelParams(String pushChannelId) {
		this.pushChannelId = pushChannelId;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("push_channel_id", pushChannelId);
		return params;
	}
}
