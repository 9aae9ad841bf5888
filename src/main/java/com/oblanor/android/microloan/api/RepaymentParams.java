/*
 * Starts a repayment for a customer. The amount is an int, and the repayment type is sent as the
 * value returned by RepayType.getCode.
 */
package com.oblanor.android.microloan.api;

import com.oblanor.android.microloan.model.RepayType;
import com.loopj.android.http.RequestParams;

public class RepaymentParams {
	private long customerId;
	private int amount;
	private RepayType repaymentType;

	public RepaymentParams(long customerId, int amount, RepayType repaymentType) {
		this.customerId = customerId;
		this.amount = amount;
		this.repaymentType = repaymentType;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("customerId", customerId);
		params.put("amount", amount);
		// repaymentType must be non-null, because getCode is called on it here and not checked at
		// construction.
		params.put("repaymentType", repaymentType.getCode());

		return params;
	}
}
