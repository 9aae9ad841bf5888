/*
 * Phone sign-up form with tmpl fixed to hc_phone. The id, username, both passwords and randcode
 * are set one by one and then written under keys equal to the field names.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

public class PhoneSignUpParams {
	/**
	 * Fixed at construction with no setter, unlike SignUpParams, where create supplies tmpl.
	 */
	private String tmpl = "hc_phone";
	private String id;
	private String username;
	private String password;
	private String password2;
	private String randcode;

	public PhoneSignUpParams() {
	}

	/**
	 * Both password fields are sent as given; nothing here compares them.
	 */
	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("tmpl", tmpl);
		params.put("id", id);
		params.put("username", username);
		params.put("password", password);
		params.put("password2", password2);
		params.put("randcode", randcode);
		return params;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

	public void setRandcode(String randcode) {
		this.randcode = randcode;
	}
}
