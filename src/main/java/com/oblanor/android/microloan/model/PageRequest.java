/*
 * Holds the bank card that receives the payout: province and city as both ids and names, plus bank
 * name and card number, each set without checks.
 */
package com.oblanor.android.microloan.model;

/**
 * The payout (lend) card. provinceId and cityId start at 1 until they are set. No checks are made
 * on either value.
 */
public class PageRequest {
    /**
     * The id and the name are set separately, so nothing keeps provinceId in step with
     * provinceName, or cityId with cityName.
     */
    private int provinceId = 1;

    private int cityId = 1;

    /**
     * The names have setters but no getters in this class, so only the ids can be read back.
     */
    private String provinceName;

    private String bankName;

    private String cardNo;

    private String cityName;

    public String getBankName() {
        return bankName;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
