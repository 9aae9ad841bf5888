/*
 * Carries a card number with province and city ids, and writes them unchanged as the cardNo,
 * provinceId and cityId request fields.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

public class BankCardParams {
	private String cardNo;
	private int provinceId;
	private int cityId;


	public BankCardParams(String cardNo, int provinceId, int cityId) {
		this.cardNo = cardNo;
		this.provinceId = provinceId;
		this.cityId = cityId;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("cardNo", cardNo);
		params.put("provinceId", provinceId);
		params.put("cityId", cityId);

		return params;
	}
}
