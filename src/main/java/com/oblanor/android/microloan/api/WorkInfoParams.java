/*
 * Mutable holder for employment details: occupation, monthly income, social insurance and credit
 * card or loan flags, company name, phone and email, years of work, and a province, city and
 * county location with a street address. A form fills it through setters and can read it back
 * through getters. toRequestParams copies all twelve fields under keys equal to their field names.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

public class WorkInfoParams {
	private String occupation;//职业
	/**
	 * Income is held as text, not as a number, and is sent exactly as entered.
	 */
	private String salary;//月收入
	/**
	 * Both flags default to false, so a form that never calls their setters sends false.
	 */
	private boolean socialSecurity;//社保
	private boolean creditCardOrLoan;//信用卡
	private String companyName;//公司名称
	private String companyPhone;//公司电话
	private String companyEmail;//公司邮箱
	private String workingAge;//工作年限
	private String address;//详细工作地址
	private int provinceId;//省ID
	private int cityId;//市ID
	private int countyId;//区县ID

	/**
	 * Strings start as null, flags as false and region ids as 0, and they keep those values in
	 * toRequestParams unless a setter was called.
	 */
	public WorkInfoParams() {
	}

	public String getOccupation() {
		return occupation;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setSocialSecurity(boolean socialSecurity) {
		this.socialSecurity = socialSecurity;
	}

	public String getSalary() {
		return salary;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public void setCreditCardOrLoan(boolean creditCardOrLoan) {
		this.creditCardOrLoan = creditCardOrLoan;
	}

	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public boolean isSocialSecurity() {
		return socialSecurity;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public boolean isCreditCardOrLoan() {
		return creditCardOrLoan;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyEmail(String companyEmail) {
		this.companyEmail = companyEmail;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setWorkingAge(String workingAge) {
		this.workingAge = workingAge;
	}

	public String getCompanyEmail() {
		return companyEmail;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWorkingAge() {
		return workingAge;
	}

	public String getAddress() {
		return address;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public int getCountyId() {
		return countyId;
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("occupation", occupation);
		params.put("salary", salary);
		params.put("workingAge", workingAge);
		// The two flags are sent unchanged, so false goes out both when it was chosen and when the
		// flag was never set.
		params.put("socialSecurity", socialSecurity);
		params.put("creditCardOrLoan", creditCardOrLoan);
		params.put("companyName", companyName);
		params.put("companyPhone", companyPhone);
		params.put("companyEmail", companyEmail);
		params.put("address", address);
		// Region ids go out as ints, and an id never set goes out as 0.
		params.put("provinceId", provinceId);
		params.put("cityId", cityId);
		params.put("countyId", countyId);

		return params;
	}
}
