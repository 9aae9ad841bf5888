/*
 * Registration fields: phone, password, SMS verify code and device coordinates, written under the
 * keys phone, password, verifyCode, latitude and longitude.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

public class RegisterParams {
	private String phone;
	private String password;
	private String verifyCode;
	private double latitude;
	private double longitude;


	/**
	 * Latitude comes before longitude here, the reverse of LoanRepayParams, so callers must pass
	 * them in this order.
	 */
	public RegisterParams(String phone, String password, String verifyCode, double latitude, double longitude) {
		this.phone = phone;
		this.password = password;
		this.verifyCode = verifyCode;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		params.put("verifyCode", verifyCode);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		return params;
	}
}
