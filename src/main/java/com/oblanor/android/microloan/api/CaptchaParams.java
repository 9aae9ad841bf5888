/*
 * Bundles an entered captcha, a mobile number and the service the captcha is for into request
 * fields.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

public class CaptchaParams {
	private String captcha;
	private String mobile;
	private CaptchaService service;

	public CaptchaParams(String captcha, String mobile, CaptchaService service) {
		this.captcha = captcha;
		this.mobile = mobile;
		this.service = service;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		// The key is spelt capcha, as in LoanRepayParams, and renaming it changes the field name
		// that is sent.
		params.put("capcha", captcha);
		params.put("mobile", mobile);
		// service must be non-null; an enum's toString gives the constant name, e.g.
		// forget_password.
		params.put("service", service.toString());
		return params;
	}

	public enum CaptchaService {
		register,
		login,
		forget_password,
		apply_loan
	}
}
