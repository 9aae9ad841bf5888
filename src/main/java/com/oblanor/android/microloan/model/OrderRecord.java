/*
 * Holds the bank card used for repayment: customer id, holder name, card number, phone, bank name
 * and card type, each stored as given with no checks. holderName has a setter but no getter in
 * this class.
 */
package com.oblanor.android.microloan.model;

/**
 * The repay card. customerId is a long and starts at 0.
 */
public class OrderRecord {
    /**
     * A long, so ids beyond int range fit.
     */
    private long customerId;
    private String holderName;
    /**
     * cardNo is kept as a String, so leading zeros and the length stay as given.
     */
    private String cardNo;
    private String phone;
    private String bankName;
    private String cardType;

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
