/*
 * A mutable profile record for a user, filled and read through plain setters and getters with no
 * checks or derived values. It groups four nested objects (an ApplicantInfo under workInfo, a
 * PageRequest under lendCard, an ApplicationDetail under personalInfo and an OrderRecord under
 * repayCard) with a verified flag, level, token, contacts list, mobile number, and identity and
 * profile strings. Several int status fields and profile strings are only written here. Callers
 * read back just the nested objects, verified, level, token, contacts and mobile.
 */
package com.oblanor.android.microloan.model;

import java.util.List;

/**
 * The contacts list is stored and returned by reference, not copied.
 */
public class Account {
    private ApplicantInfo workInfo;
    private PageRequest lendCard;
    private ApplicationDetail personalInfo;
    private OrderRecord repayCard;
    /**
     * Defaults to false until setVerified is called, and is read through getVerified rather than
     * an is-prefixed getter.
     */
    private boolean verified;
    private int level;
    private String token;
    /**
     * Null until setContacts runs, so getContacts can return null on a fresh Account.
     */
    private List<ContactInfo2> contacts;
    private String mobile;
    /**
     * Stored as a raw long with no conversion, and stays 0 if never set.
     */
    private long registerDate;
    private String trueName;
    private String identityId;
    private String idPhotoUrl;
    private String avatar;
    private int integral;
    /**
     * These status codes each default to 0 and have no enum mapping in this class.
     */
    private int taobaoStatus;
    private int jdStatus;
    private int cmccStatus;
    private int identityStatus;

    public List<ContactInfo2> getContacts() {
        return contacts;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setWorkInfo(ApplicantInfo workInfo) {
        this.workInfo = workInfo;
    }

    public void setLendCard(PageRequest lendCard) {
        this.lendCard = lendCard;
    }

    public void setPersonalInfo(ApplicationDetail personalInfo) {
        this.personalInfo = personalInfo;
    }

    public void setRepayCard(OrderRecord repayCard) {
        this.repayCard = repayCard;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setContacts(List<ContactInfo2> contacts) {
        this.contacts = contacts;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public ApplicationDetail getPersonalInfo() {
        return personalInfo;
    }

    public ApplicantInfo getWorkInfo() {
        return workInfo;
    }

    public PageRequest getLendCard() {
        return lendCard;
    }

    public boolean getVerified() {
        return verified;
    }

    public OrderRecord getRepayCard() {
        return repayCard;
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
