/*
 * Holds a social-login token and turns it into the open_id, access_token and expire_in request
 * fields. userId and snsType travel with the token but are not sent by toRequestParams. snsType is
 * not set by the constructor and stays null until setSnsType is called.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

public class AuthToken {
	private String userId;
	private String accessToken;
	private String openId;
	private long expireIn;
	private String snsType;

	public AuthToken(String userId, String accessToken, String openId, long expireIn) {
		this.userId = userId;
		this.accessToken = accessToken;
		this.openId = openId;
		this.expireIn = expireIn;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("open_id", openId);
		params.put("access_token", accessToken);
		params.put("expire_in", expireIn);
		return params;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * The platform the token is from, such as "weibo" or "baidu"; it names the upload path.
	 */
	public String getSnsType() {
		return snsType;
	}

	public void setSnsType(String snsType) {
		this.snsType = snsType;
	}
}
