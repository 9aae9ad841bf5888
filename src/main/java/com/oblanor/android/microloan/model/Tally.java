package com.oblanor.android.microloan.model;

/**
 * An address: province, city and county ids and the detailed address. Nothing checks the ids
 * against each other.
 */
public class Tally {
    private int provinceId;
    private int cityId;
    private int countyId;
    private String detailAddress;

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCountyId() {
        return countyId;
    }

    public void setCountyId(int countyId) {
        this.countyId = countyId;
    }

    public String getDetailAddress() {
        return detailAddress;
    }
}
