package com.oblanor.android.microloan.model;

import java.util.Date;

/**
 * Start and end times are epoch milliseconds that can only be set. This class has no getters for
 * them.
 */
public class Repayment {
    private int term;
    private long startMillis;
    private long endMillis;
    private PayChannel payChannel;
    private RepayType repayType;
    private Date dueDate;

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public void setRepayType(RepayType repayType) {
        this.repayType = repayType;
    }

    public void setPayChannel(PayChannel payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * Keeps the caller's Date instance, so changing that Date later also changes this due date.
     */
    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public PayChannel getPayChannel() {
        return payChannel;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public RepayType getRepayType() {
        return repayType;
    }

    public Date getDueDate() {
        return dueDate;
    }
}
