/*
 * Collects a term, loan and repayment amounts, a repayment type, the device location and a
 * captcha, and writes them as request fields.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

public class LoanRepayParams {
	private int loanDays;
	private long amount;
	private long repayAmount;
	private int repaymentType;
	private double longitude;
	private double latitude;
	private String captcha;

	/**
	 * Longitude comes before latitude in this constructor, the reverse of RegisterParams, so
	 * arguments must follow this order.
	 */
	public LoanRepayParams(int loanDays, long amount, long repayAmount, int repaymentType, double longitude, double latitude, String captcha) {
		this.loanDays = loanDays;
		this.amount = amount;
		this.repayAmount = repayAmount;
		this.repaymentType = repaymentType;
		this.longitude = longitude;
		this.latitude = latitude;
		this.captcha = captcha;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("repayment_type", repaymentType);
		params.put("amount", amount);
		params.put("repay_amount", repayAmount);
		params.put("loan_days", loanDays);
		// Both coordinates share the location prefix in their keys.
		params.put("location.longitude", longitude);
		params.put("location.latitude", latitude);
		// The key is spelt capcha, the same spelling CaptchaParams uses.
		params.put("capcha", captcha);
		return params;
	}
}
