package com.oblanor.android.microloan.model;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RepaymentCalculator {
    /**
     * 产品的借款天数
     */
    private int loanDays;

    /**
     * 产品的最小借款金额
     */
    private int minLoanAmount;

    /**
     * 未减免时的还款费率
     */
    private double maxRepayRate;

    /**
     * 全部减免后的还款费率
     */
    private double minRepayRate;

    /**
     * 用户当前的还款费率
     */
    private double repayRate;

    /**
     * 产品的最大借款金额
     */
    private int maxLoanAmount;

    private ArrayList<Integer> amounts = new ArrayList<>();

    public int getLoanDays() {
        return loanDays;
    }

    public void setMaxRepayRate(double maxRepayRate) {
        this.maxRepayRate = maxRepayRate;
    }

    public void setLoanDays(int loanDays) {
        this.loanDays = loanDays;
    }

    public double getMaxRepayRate() {
        return maxRepayRate;
    }

    public void setMinRepayRate(double minRepayRate) {
        this.minRepayRate = minRepayRate;
    }

    public void setMinLoanAmount(int minLoanAmount) {
        this.minLoanAmount = minLoanAmount;
    }

    public double getMinRepayRate() {
        return minRepayRate;
    }

    public void setRepayRate(double repayRate) {
        this.repayRate = repayRate;
    }

    public void setMaxLoanAmount(int maxLoanAmount) {
        this.maxLoanAmount = maxLoanAmount;
    }

    public double getRepayRate() {
        return repayRate;
    }

    /**
     * amounts is created at declaration, so the add normally runs.
     */
    public void addAmount(int amount) {
        if (amounts != null) amounts.add(amount);
    }

    /**
     * The user's current repayment for amount (cents), in cents: amount times getRepayRate(), not
     * getMaxRepayRate(). It rounds half-up to 2 places, then the int cast drops the cents. Example:
     * 1000 × 0.0125 gives 12.50, returned as 12.
     */
    public int calculateRepayment(int amount) {

        BigDecimal appliedAmount = new BigDecimal(amount);

        BigDecimal repayment = appliedAmount.multiply(BigDecimal.valueOf(getRepayRate()))
                .setScale(2, BigDecimal.ROUND_HALF_UP);

        return (int) repayment.doubleValue();
    }

    /**
     * Returns the live list, so caller changes affect this object.
     */
    public ArrayList<Integer> getAmounts() {
        return amounts;
    }
}
