package com.oblanor.android.microloan.model;

import com.oblanor.android.microloan.Util.DateUtils;

import java.util.Date;
import java.util.List;

public class Loan {
    private long id;
    private int loanDays;//借款天数
    private int overdueDays;//逾期天数
    private LoanState state;
    private LoanCompletion completion;
    private String statusDesc;
    private Date createdAt;//创建
    private Date lentAt;//放款
    private Date closedAt;//完成借款
    private Date dueAt;//原到期
    private Breakdown planned;//计划分额
    private Breakdown actual;//实际
    private List<Repayment> repayments;
    private int allowRollOver;

    /**
     * A new loan starts with id -1, REVIEWING, NOT_COMPLETE, zero overdue days, allowRollOver 0, and
     * null lent and close dates.
     */
    public static Loan create(int amount, RepaymentCalculator calc) {
        Loan loan = new Loan();
        loan.setId(-1);
        loan.setState(LoanState.REVIEWING);
        loan.setStatusDesc("");
        loan.setCompletion(LoanCompletion.NOT_COMPLETE);
        // Both the loan days and the due-date offset come from calc.getLoanDays().
        loan.setLoanDays(calc.getLoanDays());
        loan.setOverdueDays(0);
        Date now = new Date();
        // createdAt keeps this same Date instance.
        loan.setCreatedAt(now);
        loan.setLentAt(null);
        loan.setDueAt(DateUtils.addDays(now, calc.getLoanDays()));
        loan.setClosedAt(null);
        Breakdown planned = new Breakdown();
        planned.setPrincipal(amount);

        // Uses integer math, truncated. Amount 10000 with getLoanDays() 30 gives 3600000 / 36500
        // = 98. The product must stay under Integer.MAX_VALUE.
        int interest = amount * 12 * calc.getLoanDays() / 36500;
        int total = calc.calculateRepayment(amount);
        planned.setInterest(interest);
        // Service takes what is left of calculateRepayment's result after amount and interest. It
        // is negative if that result is smaller than their sum.
        planned.setService(total - amount - interest);
        planned.setTotal(total);

        loan.setPlanned(planned);
        loan.setActual(new Breakdown());
        loan.setAllowRollOver(0);

        return loan;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setLoanDays(int loanDays) {
        this.loanDays = loanDays;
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

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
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

    public void setOverdueDays(int overdueDays) {
        this.overdueDays = overdueDays;
    }

    public void setActual(Breakdown actual) {
        this.actual = actual;
    }

    public void setLentAt(Date lentAt) {
        this.lentAt = lentAt;
    }

    public int getLoanDays() {
        return loanDays;
    }

    public void setAllowRollOver(int allowRollOver) {
        this.allowRollOver = allowRollOver;
    }

    public void setDueAt(Date dueAt) {
        this.dueAt = dueAt;
    }

    public int getOverdueDays() {
        return overdueDays;
    }

    public void setClosedAt(Date closedAt) {
        this.closedAt = closedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getLentAt() {
        return lentAt;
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

    public int getAllowRollOver() {
        return allowRollOver;
    }

    /**
     * Counts only interest, service, penaltyInterest and penaltyService, leaving out total and
     * principal.
     * Throws if planned or actual is null.
     */
    public int remainingAmount() {
        return planned.getInterest() - actual.getInterest() + planned.getService() - actual.getService() + planned.getPenaltyInterest() - actual.getPenaltyInterest() + planned.getPenaltyService() - actual.getPenaltyService();
    }

    /**
     * Returns a new Breakdown. Neither planned nor actual changes.
     */
    public Breakdown subtractActual() {
        return planned.minus(actual);
    }
}
