/*
 * Sends a requested amount and term as the amount and loan_days fields; both are plain ints and
 * are not range-checked here.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

public class LoanAmountParams {
	private int amount;
	private int loanDays;

	public LoanAmountParams(int amount, int loanDays) {
		this.amount = amount;
		this.loanDays = loanDays;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("amount", amount);
		params.put("loan_days", loanDays);
		return params;
	}
}
