/*
 * Holds the applicant's work details as a mutable bean: occupation, salary, two yes/no flags,
 * employer name, phone and email, working age, and a Tally address. Every setter stores its
 * argument as given with no checks, and every getter returns the stored value.
 */
package com.oblanor.android.microloan.model;

/**
 * The work-info step. String fields stay null until set, and socialSecurity and creditCardOrLoan
 * start false.
 */
public class ApplicantInfo {
    private String occupation;

    /**
     * Salary is kept as text, so any numeric range or format has to be checked by the caller.
     */
    private String salary;

    private boolean socialSecurity;

    private boolean creditCardOrLoan;

    private String companyName;

    private String companyPhone;

    private String companyEmail;

    /**
     * Working age is also a String, so it cannot be compared or summed as a number without
     * parsing.
     */
    private String workingAge;

    /**
     * Tally's contents are not shown here; setAddress and getAddress pass the same object through,
     * so a later change to that object shows up in getAddress.
     */
    private Tally address;

    public Tally getAddress() {
        return address;
    }

    public void setAddress(Tally address) {
        this.address = address;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setSocialSecurity(boolean socialSecurity) {
        this.socialSecurity = socialSecurity;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setCreditCardOrLoan(boolean creditCardOrLoan) {
        this.creditCardOrLoan = creditCardOrLoan;
    }

    public String getSalary() {
        return salary;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public boolean isSocialSecurity() {
        return socialSecurity;
    }

    public void setCompanyEmail(String companyEmail) {
        this.companyEmail = companyEmail;
    }

    public boolean isCreditCardOrLoan() {
        return creditCardOrLoan;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setWorkingAge(String workingAge) {
        this.workingAge = workingAge;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public String getWorkingAge() {
        return workingAge;
    }
}
