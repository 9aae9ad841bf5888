/*
 * Checks that AppState corrects a stored loan term and amount to the plans it is given, selects
 * the matching plan, and treats those plans as stale after login.
 */
package com.oblanor.android.microloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.oblanor.android.microloan.model.RepaymentCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void storedChoiceFollowsTheOfferedPlansWhichGoStaleOnLogin() {
        AppState state = AppState.getInstance();
        state.setDefaultLoanDay(7);   // a term no longer offered
        state.setDefaultAmount(123);
        RepaymentCalculator twoWeeks = plan(14);
        // Setting the plans rewrites the stored choice: 7 days is not offered, so the term becomes
        // 14, and 123 is not an offered amount, so it becomes 50000.
        state.setLoanPlans(Arrays.asList(twoWeeks, plan(30)));

        assertEquals(14, state.getDefaultLoanDay());
        assertEquals(50000, state.getDefaultAmount());
        assertSame(twoWeeks, state.getSelectedPlan());
        assertFalse(state.isPlanStale());
        // Logging in by itself turns the plans stale.
        state.setLoggedIn(true);
        assertTrue(state.isPlanStale());
    }

    /**
     * Each plan offers the amounts 50000 and 100000 for the given term.
     */
    private static RepaymentCalculator plan(int days) {
        RepaymentCalculator plan = new RepaymentCalculator();
        plan.setLoanDays(days);
        plan.addAmount(50000);
        plan.addAmount(100000);
        return plan;
    }
}
