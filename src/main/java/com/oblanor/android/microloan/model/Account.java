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
}
