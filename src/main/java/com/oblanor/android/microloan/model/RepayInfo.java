/*
 * Filled through its setters. Of all the values set, only the minimum and maximum amounts can be
 * read back, through getMinAmount and getMaxAmount. Fields never set keep Java defaults: 0, 0.0 or
 * a null list.
 */
package com.oblanor.android.microloan.model;

import java.util.List;

/**
 * The repayment range of the current loan (repay/range). minLoanAmount and maxLoanAmount, in
 * cents, bound a partial repayment.
 */
public class RepayInfo {
    private double repayRate;
    private int loanDays;
    private int minLoanAmount;
    private int maxLoanAmount;
    private double minRepayRate;
    private double maxRepayRate;
    private int allowRepayLate;
    private int rollOverDays;
    /**
     * The list is stored as given, not copied, so later changes by the caller show through.
     */
    private List<Integer> amount;

    public void setRepayRate(double repayRate) {
        this.repayRate = repayRate;
    }

    public void setLoanDays(int loanDays) {
        this.loanDays = loanDays;
    }

    public void setMinLoanAmount(int minLoanAmount) {
        this.minLoanAmount = minLoanAmount;
    }

    public void setMaxLoanAmount(int maxLoanAmount) {
        this.maxLoanAmount = maxLoanAmount;
    }

    public void setMinRepayRate(double minRepayRate) {
        this.minRepayRate = minRepayRate;
    }

    public void setMaxRepayRate(double maxRepayRate) {
        this.maxRepayRate = maxRepayRate;
    }

    public void setAllowRepayLate(int allowRepayLate) {
        this.allowRepayLate = allowRepayLate;
    }

    public void setRollOverDays(int rollOverDays) {
        this.rollOverDays = rollOverDays;
    }

    public void setAmount(List<Integer> amount) {
        this.amount = amount;
    }

    /**
     * Returns minLoanAmount under a shorter name; it reads 0 until setMinLoanAmount runs.
     */
    public int getMinAmount() {
        return minLoanAmount;
    }

    public int getMaxAmount() {
        return maxLoanAmount;
    }
}
