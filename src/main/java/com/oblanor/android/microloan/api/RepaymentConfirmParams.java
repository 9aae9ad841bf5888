/*
 * Confirms a repayment. The payment id, amount and SMS code are sent as given, and the repayment
 * type is sent as the value returned by RepayType.getCode rather than as the enum name.
 */
package com.oblanor.android.microloan.api;

import com.oblanor.android.microloan.model.RepayType;
import com.loopj.android.http.RequestParams;

public class RepaymentConfirmParams {
	/**
	 * paymentId and amount are longs, while RepaymentParams keeps its amount as an int.
	 */
	private long paymentId;
	private long amount;
	private String smsCode;
	private RepayType repaymentType;

	/**
	 * repaymentType must not be null, because toRequestParams calls getCode() on it.
	 */
	public RepaymentConfirmParams(long paymentId, long amount, String smsCode, RepayType repaymentType) {
		this.paymentId = paymentId;
		this.amount = amount;
		this.smsCode = smsCode;
		this.repaymentType = repaymentType;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("paymentId", paymentId);
		params.put("amount", amount);
		params.put("smsCode", smsCode);
		params.put("repaymentType", repaymentType.getCode());

		return params;
	}
}
