package com.oblanor.android.microloan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class LoanTest {

    @Test
    public void createDerivesTheScheduleFromTheChosenPlan() {
        // a 30-day product whose current repayment rate is 1.02, as parsed from apply/product/*
        RepaymentCalculator plan = new RepaymentCalculator();
        plan.setLoanDays(30);
        plan.setRepayRate(1.02);

        Loan loan = Loan.create(100000, plan);

        Breakdown planned = loan.getPlanned();
        assertEquals(100000, planned.getPrincipal());  // loan amount
        assertEquals(986, planned.getInterest());      // 12% a year for 30 days, truncated
        assertEquals(1014, planned.getService());      // the rest of amount x rate
        assertEquals(102000, planned.getTotal());      // total to repay
        assertEquals(2000, loan.remainingAmount());
        assertEquals(102000, loan.subtractActual().getTotal());
        assertEquals(LoanState.REVIEWING, loan.getState());
        assertEquals(30, loan.getLoanDays());
        assertNull(loan.getClosedAt());
        long hours = TimeUnit.MILLISECONDS.toHours(loan.getDueAt().getTime() - loan.getCreatedAt().getTime());
        assertEquals(30 * 24, hours, 1);
    }
}
