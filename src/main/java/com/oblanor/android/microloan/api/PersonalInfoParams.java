/*
 * Mutable holder for a person's details: name, ID number, education, marital status, email,
 * housing, years at the address, and a province, city and county location with a street address. A
 * form fills it through setters and can read it back through getters. toRequestParams copies all
 * eleven fields under keys equal to their field names.
 */
package com.oblanor.android.microloan.api;

import com.loopj.android.http.RequestParams;

public class PersonalInfoParams {
	private String name;//姓名
	private String identityId;//身份证号码
	private String education;//受教育程度
	private String maritalStatus;//婚姻状况
	private String email;//邮箱
	private String housing;//房产状态
	private String housingLife;//居住年限
	private int provinceId;//省ID
	private int cityId;//市ID
	private int countyId;//区县ID
	private String address;//详细地址


	/**
	 * Strings start as null and region ids as 0, and they keep those values in toRequestParams
	 * unless a setter was called.
	 */
	public PersonalInfoParams() {
	}

	public String getName() {
		return name;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentityId() {
		return identityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	public String getEducation() {
		return education;
	}

	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHousing() {
		return housing;
	}

	public void setHousing(String housing) {
		this.housing = housing;
	}

	public String getHousingLife() {
		return housingLife;
	}

	public void setHousingLife(String housingLife) {
		this.housingLife = housingLife;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCityId() {
		return cityId;
	}

	public int getCountyId() {
		return countyId;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Keys are camelCase like the field names, unlike the snake_case keys of LoginParams or
	 * LoanAmountParams. The region ids go out as ints, and an id never set goes out as 0.
	 */
	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("identityId", identityId);
		params.put("education", education);
		params.put("maritalStatus", maritalStatus);
		params.put("email", email);
		params.put("housing", housing);
		params.put("housingLife", housingLife);
		params.put("provinceId", provinceId);
		params.put("cityId", cityId);
		params.put("countyId", countyId);
		params.put("address", address);

		return params;
	}
}
