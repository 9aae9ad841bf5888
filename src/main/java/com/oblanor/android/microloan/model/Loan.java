package com.oblanor.android.microloan.model;

import com.oblanor.android.microloan.Util.DateUtils;

import java.util.Date;
import java.util.List;

public class Loan {
    private long id;
    private int termMonths;//分期
    private int paidTerms;//已还期数
    private LoanState state;
    private LoanCompletion completion;
    private String remark;
    private Date createdAt;//创建
    private Date approvedAt;//通过
    private Date closedAt;//完成借款
    private Date dueAt;//原到期
    private Breakdown planned;//计划分额
    private Breakdown actual;//实际
    private List<Repayment> repayments;
    private int revision;

    /**
     * A new loan starts with id -1, REVIEWING, NOT_COMPLETE, zero paid terms, revision 0, and null
     * approval and close dates.
     */
    public static Loan create(int amount, RepaymentCalculator calc) {
        Loan loan = new Loan();
        loan.setId(-1);
        loan.setState(LoanState.REVIEWING);
        loan.setRemark("");
        loan.setCompletion(LoanCompletion.NOT_COMPLETE);
        // Both the term count and the due-date offset in days come from calc.getMinAmount().
        loan.setTermMonths(calc.getMinAmount());
        loan.setPaidTerms(0);
        Date dueAt = new Date();
        // createdAt keeps this same Date instance.
        loan.setCreatedAt(dueAt);
        loan.setApprovedAt(null);
        loan.setDueAt(DateUtils.addDays(dueAt, calc.getMinAmount()));
        loan.setClosedAt(null);
        Breakdown planned = new Breakdown();
        planned.setInterest(amount);

        // Uses integer math, truncated. Amount 10000 with getMinAmount() 30 gives 3600000 / 36500
        // = 98. The product must stay under Integer.MAX_VALUE.
        int fee = amount * 12 * calc.getMinAmount() / 36500;
        int total = calc.calculateInterest(amount);
        planned.setFee(fee);
        // Penalty takes what is left of calculateInterest's result after amount and fee. It is
        // negative if that result is smaller than their sum.
        planned.setPenalty(total - amount - fee);
        planned.setPrincipal(total);

        loan.setPlanned(planned);
        loan.setActual(new Breakdown());
        loan.setRevision(0);

        return loan;
    }

    public String getRemark() {
        return remark;
    }

    public void setTermMonths(int termMonths) {
        this.termMonths = termMonths;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPlanned(Breakdown planned) {
        this.planned = planned;
    }

    public void setState(LoanState state) {
        this.state = state;
    }

    public void setCompletion(LoanCompletion completion) {
        this.completion = completion;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setRepayments(List<Repayment> repayments) {
        this.repayments = repayments;
    }

    public LoanCompletion getCompletion() {
        return completion;
    }

    public void setPaidTerms(int paidTerms) {
        this.paidTerms = paidTerms;
    }

    public void setActual(Breakdown actual) {
        this.actual = actual;
    }

    public void setApprovedAt(Date approvedAt) {
        this.approvedAt = approvedAt;
    }

    public int getTermMonths() {
        return termMonths;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setDueAt(Date dueAt) {
        this.dueAt = dueAt;
    }

    public int getPaidTerms() {
        return paidTerms;
    }

    public void setClosedAt(Date closedAt) {
        this.closedAt = closedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getApprovedAt() {
        return approvedAt;
    }

    public Date getDueAt() {
        return dueAt;
    }

    public Date getClosedAt() {
        return closedAt;
    }

    public Breakdown getPlanned() {
        return planned;
    }

    public Breakdown getActual() {
        return actual;
    }

    public List<Repayment> getRepayments() {
        return repayments;
    }

    public LoanState getState() {
        return state;
    }

    public int getRevision() {
        return revision;
    }

    /**
     * Counts only fee, penalty, serviceFee and penaltyFee, leaving out principal and interest.
     * Throws if planned or actual is null.
     */
    public int remainingAmount() {
        return planned.getFee() - actual.getFee() + planned.getPenalty() - actual.getPenalty() + planned.getServiceFee() - actual.getServiceFee() + planned.getPenaltyFee() - actual.getPenaltyFee();
    }

    /**
     * Returns a new Breakdown. Neither planned nor actual changes.
     */
    public Breakdown subtractActual() {
        return planned.minus(actual);
    }
}
