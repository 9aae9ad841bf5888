/*
 * Builds the phone, verify_code and optional identity fields for an identity check.
 */
package com.oblanor.android.microloan.api;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

public class IdentityVerifyParams {

	private String phone;
	private String identity;
	private String verifyCode;

	/**
	 * Leaves identity null, so toRequestParams sends only the phone and the verify code.
	 */
	public IdentityVerifyParams(String phone, String verifyCode) {
		this.phone = phone;
		this.verifyCode = verifyCode;
	}

	/**
	 * The third argument is stored as verifyCode.
	 */
	public IdentityVerifyParams(String phone, String identity, String code) {
		this.phone = phone;
		this.identity = identity;
		this.verifyCode = code;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("verify_code", verifyCode);
		// TextUtils.isEmpty treats null and "" alike, so an empty identity is left out instead of
		// being sent blank.
		if (!TextUtils.isEmpty(identity)) {
			params.put("identity", identity);
		}
		return params;
	}
}
