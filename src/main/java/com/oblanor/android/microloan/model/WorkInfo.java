package com.oblanor.android.microloan.model;

/**
 * Plain bean with a getter and setter for each field. Nothing is validated or trimmed.
 */
public class WorkInfo {
    private String company;
    private String position;
    private String workPhone;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }
}
