package com.oblanor.android.microloan.model;

/**
 * Applicant profile holder. String fields stay null until set, and verified and agreed start
 * false.
 */
public class ApplicantInfo {
    private String mobile;

    private String idNumber;

    private boolean verified;

    private boolean agreed;

    private String address;

    private String company;

    private String workTel;

    private String email;

    private Tally category;

    public Tally getCategory() {
        return category;
    }

    public void setCategory(Tally category) {
        this.category = category;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getMobile() {
        return mobile;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setWorkTel(String workTel) {
        this.workTel = workTel;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public String getAddress() {
        return address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public String getWorkTel() {
        return workTel;
    }

    public String getEmail() {
        return email;
    }
}
