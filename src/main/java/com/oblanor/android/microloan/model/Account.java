package com.oblanor.android.microloan.model;

import java.util.List;

/**
 * Field names do not match their types: identity holds ApplicantInfo, contact a PageRequest,
 * bankInfo an ApplicationDetail and workInfo an OrderRecord. The records list is stored and
 * returned by reference, not copied.
 */
public class Account {
    private ApplicantInfo identity;
    private PageRequest contact;
    private ApplicationDetail bankInfo;
    private OrderRecord workInfo;
    private boolean verified;
    private int level;
    private String token;
    private List<ContactInfo2> records;
    private String mobile;
    private long registerDate;
    private String trueName;
    private String identityId;
    private String idPhotoUrl;
    private String avatar;
    private int integral;
    private int taobaoStatus;
    private int jdStatus;
    private int cmccStatus;
    private int identityStatus;

    public List<ContactInfo2> getRecords() {
        return records;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIdentity(ApplicantInfo identity) {
        this.identity = identity;
    }

    public void setContact(PageRequest contact) {
        this.contact = contact;
    }

    public void setBankInfo(ApplicationDetail bankInfo) {
        this.bankInfo = bankInfo;
    }

    public void setWorkInfo(OrderRecord workInfo) {
        this.workInfo = workInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRecords(List<ContactInfo2> records) {
        this.records = records;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public ApplicationDetail getBankInfo() {
        return bankInfo;
    }

    public ApplicantInfo getIdentity() {
        return identity;
    }

    public PageRequest getContact() {
        return contact;
    }

    public boolean getVerified() {
        return verified;
    }

    public OrderRecord getWorkInfo() {
        return workInfo;
    }

    public int getLevel() {
        return level;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRegisterDate(long registerDate) {
        this.registerDate = registerDate;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIdPhotoUrl(String idPhotoUrl) {
        this.idPhotoUrl = idPhotoUrl;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setTaobaoStatus(int taobaoStatus) {
        this.taobaoStatus = taobaoStatus;
    }

    public void setJdStatus(int jdStatus) {
        this.jdStatus = jdStatus;
    }

    public void setCmccStatus(int cmccStatus) {
        this.cmccStatus = cmccStatus;
    }

    public void setIdentityStatus(int identityStatus) {
        this.identityStatus = identityStatus;
    }
}
