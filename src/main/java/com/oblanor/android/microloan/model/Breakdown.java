package com.oblanor.android.microloan.model;

public class Breakdown {
    private int principal;
    private int interest;
    private int fee;
    private int penalty;
    private int serviceFee;
    private int penaltyFee;

    public int getPrincipal() {
        return principal;
    }

    /**
     * Builds the field-by-field difference in a new Breakdown. Neither operand changes, and any
     * result can be negative.
     */
    public Breakdown minus(Breakdown bd) {
        Breakdown subtract = new Breakdown();
        subtract.setPrincipal(principal - bd.principal);
        subtract.setInterest(interest - bd.interest);
        subtract.setFee(fee - bd.fee);
        subtract.setPenalty(penalty - bd.penalty);
        subtract.setServiceFee(serviceFee - bd.serviceFee);
        subtract.setPenaltyFee(penaltyFee - bd.penaltyFee);
        return subtract;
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

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getPenalty() {
        return penalty;
    }

    public void setPenalty(int penalty) {
        this.penalty = penalty;
    }

    public int getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(int serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getPenaltyFee() {
        return penaltyFee;
    }

    public void setPenaltyFee(int penaltyFee) {
        this.penaltyFee = penaltyFee;
    }

    public int totalFees() {
        return serviceFee + penaltyFee;
    }

    /**
     * Subtracts both fees from principal. For example, principal 1000 with serviceFee 30 and
     * penaltyFee 20 gives 950.
     */
    public int remainingPrincipal() {
        return principal - totalFees();
    }
}
