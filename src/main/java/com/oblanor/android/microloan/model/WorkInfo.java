/*
 * Carries work details (company, position, workPhone) through getters and setters. It also holds a
 * name and operateMonths fixed by the constructor, a status with its message, and a list of city
 * options. Company, position and workPhone start null because the only constructor does not set
 * them.
 */
package com.oblanor.android.microloan.model;

import java.util.List;

public class WorkInfo {
    private String company;
    private String position;
    private String workPhone;
    private String name;
    private double operateMonths;
    private int status;
    private String statusMsg;
    private List<SelectionGroup.Option> cityList;

    /**
     * Carrier-account query result: the holder's name and how long the number has run.
     */
    public WorkInfo(String name, double operateMonths) {
        this.name = name;
        this.operateMonths = operateMonths;
    }

    /**
     * Sets status and statusMsg together in one call. Neither has a getter here.
     */
    public void setStatus(int status, String statusMsg) {
        this.status = status;
        this.statusMsg = statusMsg;
    }

    public void setCityList(List<SelectionGroup.Option> cityList) {
        this.cityList = cityList;
    }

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
