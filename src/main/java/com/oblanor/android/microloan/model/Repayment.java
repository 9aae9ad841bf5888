package com.oblanor.android.microloan.model;

import java.util.Date;

/**
 * The repayment's id and its loan's applyId can only be set. This class has no getters for them.
 */
public class Repayment {
    private int amount;
    private long id;
    private long applyId;
    private PayChannel payChannel;
    private RepayType repayType;
    private Date repayDate;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRepayType(RepayType repayType) {
        this.repayType = repayType;
    }

    public void setPayChannel(PayChannel payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * Keeps the caller's Date instance, so changing that Date later also changes this repay date.
     */
    public void setRepayDate(Date repayDate) {
        this.repayDate = repayDate;
    }

    public PayChannel getPayChannel() {
        return payChannel;
    }

    public void setApplyId(long applyId) {
        this.applyId = applyId;
    }

    public RepayType getRepayType() {
        return repayType;
    }

    public Date getRepayDate() {
        return repayDate;
    }
}
