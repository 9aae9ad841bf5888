/*
 * General sign-up form. create sets the tmpl template name, and the setters fill id, username,
 * both passwords and randcode. toRequestParams writes all six under keys equal to the field names.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

/**
 * Unlike PhoneSignUpParams, tmpl has no default; it stays null unless create or setTmpl sets it.
 */
public class SignUpParams {
	private String tmpl;
	private String id;
	private String username;
	private String password;
	private String password2;
	private String randcode;

	/**
	 * The remaining fields are filled in through the setters before toRequestParams is called.
	 */
	public static SignUpParams create(String tmpl) {
		// Uses the implicit no-argument constructor, so the other five fields start null.
		SignUpParams params = new SignUpParams();
		params.setTmpl(tmpl);
		return params;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("password2", password2);
		params.put("randcode", randcode);
		params.put("id", id);
		params.put("tmpl", tmpl);
		return params;
	}

	public void setTmpl(String tmpl) {
		this.tmpl = tmpl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setRandcode(String randcode) {
		this.randcode = randcode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}
}
