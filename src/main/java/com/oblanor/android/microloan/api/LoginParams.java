/*
 * Builds login fields from phone and password. super_key is added only when superKey is neither
 * null nor empty, so login without it sends just the two fields.
 */
package com.oblanor.android.microloan.api;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

public class LoginParams {
	private String phone;
	private String password;
	private String superKey;

	public LoginParams(String phone, String password, String superKey) {
		this.phone = phone;
		this.password = password;
		this.superKey = superKey;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		if (!TextUtils.isEmpty(superKey)) {
			params.put("super_key", superKey);
		}
		return params;
	}
}
