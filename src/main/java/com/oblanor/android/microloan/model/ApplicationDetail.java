/*
 * Holds the applicant's personal details as a mutable bean: name, identity number, a string for
 * the ID photo, education, marital status, housing, housing life, email, a Tally address, and an
 * int ID-validation flag. Setters assign without checks, and getters return what was stored.
 * Values are filled in one field at a time after the no-argument constructor.
 */
package com.oblanor.android.microloan.model;

/**
 * The personal-info step. Every field starts null except isValidateId, which starts at 0. Tally is
 * the same type ApplicantInfo uses.
 */
public class ApplicationDetail {

    private String maritalStatus;

    private String name;
    private String identityId;
    private String identityIdPhoto;
    private String education;
    private String housingLife;
    private String housing;
    private String email;
    /**
     * setAddress stores the caller's Tally itself, so later changes to that object are seen
     * through getAddress.
     */
    private Tally address;
    /**
     * This is an int, not a boolean, and this class gives meaning to no value but its default, so
     * any mapping of values lives with the callers.
     */
    private int isValidateId;

    /**
     * The constructor is declared explicitly and sets nothing, so an object built here is filled
     * only through the setters.
     */
    public ApplicationDetail () {

    }


    public String getName() {
        return name;
    }

    public void setIsValidateId(int isValidateId) {
        this.isValidateId = isValidateId;
    }

    public void setAddress(Tally address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getIdentityIdPhoto() {
        return identityIdPhoto;
    }

    public void setIdentityIdPhoto(String identityIdPhoto) {
        this.identityIdPhoto = identityIdPhoto;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getHousing() {
        return housing;
    }

    public void setHousing(String housing) {
        this.housing = housing;
    }

    public String getHousingLife() {
        return housingLife;
    }

    public void setHousingLife(String housingLife) {
        this.housingLife = housingLife;
    }

    public Tally getAddress() {
        return address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public int getIsValidateId() {
        return isValidateId;
    }
}
