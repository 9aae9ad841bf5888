package com.oblanor.android.microloan.model;

/**
 * An emergency contact as sent to m/user/contact. relation is the code of the relationship.
 */
public class ContactInfo2 {
    private String name;
    private String phone;
    private int relation;

    public ContactInfo2(String name, String phone, int relation) {
        this.name = name;
        this.phone = phone;
        this.relation = relation;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getRelationCode() {
        return relation;
    }

    public void setRelationCode(int relation) {
        this.relation = relation;
    }
}
