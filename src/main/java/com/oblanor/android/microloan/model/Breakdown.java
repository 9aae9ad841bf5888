/*
 * Holds six int amounts (total, principal, interest, service and two penalties) and offers
 * arithmetic over them. minus builds a new Breakdown field by field, and totalFees and
 * remainingPrincipal derive sums from the penalty fields. Nothing keeps total equal to the sum of
 * the other fields.
 */
package com.oblanor.android.microloan.model;

public class Breakdown {
    private int total;
    private int principal;
    private int interest;
    private int service;
    private int penaltyInterest;
    private int penaltyService;

    public int getTotal() {
        return total;
    }

    /**
     * Returns a new object and leaves this and bd unchanged. Total 1000 minus 400 gives 600, and
     * any field may go negative. A null bd throws NullPointerException.
     */
    public Breakdown minus(Breakdown bd) {
        Breakdown subtract = new Breakdown();
        subtract.setTotal(total - bd.total);
        subtract.setPrincipal(principal - bd.principal);
        subtract.setInterest(interest - bd.interest);
        subtract.setService(service - bd.service);
        subtract.setPenaltyInterest(penaltyInterest - bd.penaltyInterest);
        subtract.setPenaltyService(penaltyService - bd.penaltyService);
        return subtract;
    }

    public void setTotal(int total) {

        this.total = total;
    }

    public int getPrincipal() {
        return principal;
    }

    public void setPrincipal(int principal) {
        this.principal = principal;
    }

    public int getInterest() {
        return interest;
    }

    public void setInterest(int interest) {
        this.interest = interest;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getPenaltyInterest() {
        return penaltyInterest;
    }

    public void setPenaltyInterest(int penaltyInterest) {
        this.penaltyInterest = penaltyInterest;
    }

    public int getPenaltyService() {
        return penaltyService;
    }

    public void setPenaltyService(int penaltyService) {
        this.penaltyService = penaltyService;
    }

    /**
     * Sums only the two penalty fields, leaving out interest and service. For example,
     * penaltyInterest 30 and penaltyService 20 give 50.
     */
    public int totalFees() {
        return penaltyInterest + penaltyService;
    }

    /**
     * Subtracts both penalties from total. For example, total 1000 with penaltyInterest 30 and
     * penaltyService 20 gives 950.
     */
    public int remainingPrincipal() {
        return total - totalFees();
    }
}
