/*
 * A person record whose name comes from the constructor, with idCardNo, mobile, bankCardNo,
 * address, sesame and status set afterwards. Only name, mobile and bankCardNo can be read back.
 */
package com.oblanor.android.microloan.model;

public class Identity {
    private String name;
    private String idCardNo;
    private String mobile;
    private String bankCardNo;
    private String address;
    private String sesame;
    /**
     * An int with no enum mapping here, and 0 until setStatus is called.
     */
    private int status;

    /**
     * Every other field starts null, and status starts at 0.
     */
    public Identity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSesame(String sesame) {
        this.sesame = sesame;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
