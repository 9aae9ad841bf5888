package com.oblanor.android.microloan.model;

/**
 * Phone can be set but has no getter, so this class never hands it back.
 */
public class ContactInfo {
    private String name;
    private String phone;
    private String address;
    private String email;

    public ContactInfo(String name, String phone, String address, String email) {
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
