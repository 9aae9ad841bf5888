package com.oblanor.android.microloan.model;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RepaymentCalculator {
    /**
     * 产品的最小借款金额
     */
    private int minAmount;

    /**
     * 产品的最大借款金额
     */
    private int maxAmount;

    /**
     * 产品的日利率
     */
    private double dailyRate;

    /**
     * 产品的服务费率
     */
    private double serviceRate;

    /**
     * 产品的罚息费率
     */
    private double penaltyRate;

    /**
     * 产品的借款期限
     */
    private int term;

    private ArrayList<Integer> selectedAmounts = new ArrayList<>();

    public int getMinAmount() {
        return minAmount;
    }

    public void setDailyRate(double dailyRate) {
        this.dailyRate = dailyRate;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public double getDailyRate() {
        return dailyRate;
    }

    public void setServiceRate(double serviceRate) {
        this.serviceRate = serviceRate;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public double getServiceRate() {
        return serviceRate;
    }

    public void setPenaltyRate(double penaltyRate) {
        this.penaltyRate = penaltyRate;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public double getPenaltyRate() {
        return penaltyRate;
    }

    /**
     * selectedAmounts is created at declaration, so the add normally runs.
     */
    public void addSelectedAmount(int amount) {
        if (selectedAmounts != null) selectedAmounts.add(amount);
    }

    /**
     * Multiplies amount by getPenaltyRate(), not getDailyRate(). It rounds half-up to 2 places,
     * then the int cast drops the cents. Example: 1000 × 0.0125 gives 12.50, returned as 12.
     */
    public int calculateInterest(int amount) {

        BigDecimal appliedAmount = new BigDecimal(amount);

        BigDecimal interest = appliedAmount.multiply(BigDecimal.valueOf(getPenaltyRate()))
                .setScale(2, BigDecimal.ROUND_HALF_UP);

        return (int) interest.doubleValue();
    }

    /**
     * The lowest repayment rate, reached with every reduction.
     */
    public double getRepaymentRate() {
        return serviceRate;
    }

    /**
     * The highest repayment rate, before any reduction.
     */
    public double getInterestRate() {
        return dailyRate;
    }

    /**
     * The user's current repayment rate.
     */
    public double getCouponRate() {
        return penaltyRate;
    }

    /**
     * The user's current repayment for amount (cents), in cents.
     */
    public int getMaxRepayment(int amount) {
        return calculateInterest(amount);
    }

    /**
     * Returns the live list, so caller changes affect this object.
     */
    public ArrayList<Integer> getSelectedAmounts() {
        return selectedAmounts;
    }
}
