/*
 * Checks the start of the app under Robolectric: Splash routes to Welcome on first boot and
 * straight to Main later, Main chooses its first page from AppState, and routeToApplyStep picks
 * the screen of each application step. Screen changes are read from each activity's list of
 * started intents and then built with Robolectric, so each screen is set up explicitly. The test
 * server is started fresh before every test, and server answers are awaited by running the main
 * looper.
 */
package com.oblanor.android.microloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.activity.apply.ApplyConfirmActivity;
import com.oblanor.android.microloan.activity.user.BasicInfoActivity;
import com.oblanor.android.microloan.activity.user.ContactActivity;
import com.oblanor.android.microloan.activity.user.IdentifyActivity;
import com.oblanor.android.microloan.activity.user.IspInfoActivity;
import com.oblanor.android.microloan.activity.user.LendCardActivity;
import com.oblanor.android.microloan.activity.user.ProfessionInfoActivity;
import com.oblanor.android.microloan.activity.user.ScoredItemsActivity;
import com.oblanor.android.microloan.fragment.CreditsFragment;
import com.oblanor.android.microloan.fragment.CurrentApplyFragment;
import com.oblanor.android.microloan.fragment.LoanFragment;
import com.oblanor.android.microloan.model.Account;
import com.oblanor.android.microloan.model.AuthCategory;
import com.oblanor.android.microloan.model.AuthItem;
import com.oblanor.android.microloan.model.Loan;
import com.oblanor.android.microloan.model.RepaymentCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start (Splash, Welcome, Main with its tabs) and the routing to the next application step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // A fresh database and a logged-out client for each test.
        TestServer.start();
    }

    @Test
    public void firstBootShowsWelcomeThenMainWithLoanAndCreditsTabs() {
        // With the first-boot flag still set, Splash opens Welcome.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                next(splash, WelcomeActivity.class)).setup().get();
        welcome.findViewById(R.id.bt_go).performClick();
        // Welcome finishes only after its work on the go tap completes, so this waits for that.
        TestServer.waitFor(welcome::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                next(welcome, MainActivity.class)).setup().get();

        // Logged out, Main's pages are the loan choice, then the credits page.
        assertEquals(Arrays.asList(LoanFragment.class, CreditsFragment.class), fragmentTypes(main));
        // the amount chips come from the products that the welcome screen fetched
        assertTrue(((ViewGroup) main.findViewById(R.id.layout_loan_num)).getChildCount() > 0);
        // Passing through Welcome clears the first-boot flag, so later starts skip it.
        assertFalse(AppState.getInstance().isFirstBoot());
    }

    @Test
    public void laterBootGoesStraightToMainAndLoadsTheProducts() {
        // Not a first boot: Splash opens Main directly and finishes itself.
        AppState.getInstance().setFirstBoot(false);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent toMain = next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // no amount or term stored yet: the first product's are taken and priced
        TextView repayment = (TextView) main.findViewById(R.id.text_repayment_num_low_first);
        // The lowest-repayment figure appears only after the products have loaded and been priced.
        TestServer.waitFor(() -> repayment.getText().toString().startsWith("最低"));
    }

    @Test
    public void mainOpensOnTheCurrentLoanForALoggedInUserWithOne() {
        // A logged-in, verified account with a fresh 14-day loan is enough for Main to open on the
        // current-loan page.
        AppState state = AppState.getInstance();
        state.setLoggedIn(true);
        Account account = new Account();
        account.setVerified(true);
        state.setAccount(account);
        RepaymentCalculator plan = new RepaymentCalculator();
        plan.setLoanDays(14);
        state.setCurrentLoan(Loan.create(100000, plan));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        assertEquals(Arrays.asList(CurrentApplyFragment.class, CreditsFragment.class), fragmentTypes(main));
        // A newly created loan is shown with the under-review status.
        assertEquals(main.getString(R.string.apply_status_name_audit),
                ((TextView) main.findViewById(R.id.tv_status_name)).getText().toString());
    }

    @Test
    public void routeToApplyStepOpensTheStepOfEachCategoryOrTheConfirmScreen() {
        // Insertion order is kept; the null key means no step is left, which routes to the confirm
        // screen.
        Map<AuthCategory, Class<?>> screens = new LinkedHashMap<>();
        screens.put(null, ApplyConfirmActivity.class);
        screens.put(AuthCategory.personal, BasicInfoActivity.class);
        screens.put(AuthCategory.photo, IdentifyActivity.class);
        screens.put(AuthCategory.contact, ContactActivity.class);
        screens.put(AuthCategory.isp, IspInfoActivity.class);
        screens.put(AuthCategory.finance, ProfessionInfoActivity.class);
        screens.put(AuthCategory.card, LendCardActivity.class);
        screens.put(AuthCategory.scored_items, ScoredItemsActivity.class);
        for (Map.Entry<AuthCategory, Class<?>> step : screens.entrySet()) {
            // A new activity each round, so its started-intent list holds only this route.
            TestActivity from = Robolectric.setupActivity(TestActivity.class);
            // With the second argument true the source screen finishes after routing; with false
            // it stays, as checked below.
            from.routeToApplyStep(step.getKey() == null ? null : new AuthItem(step.getKey(), ""), true);
            assertEquals(step.getValue().getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
            assertTrue(from.isFinishing());
        }

        TestActivity stays = Robolectric.setupActivity(TestActivity.class);
        stays.routeToApplyStep(null, false);
        assertFalse(stays.isFinishing());
    }

    /**
     * Reads the next intent started by this activity and fails if it targets another screen.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static List<Class<?>> fragmentTypes(MainActivity main) {
        List<Class<?>> types = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            types.add(fragment.getClass());
        }
        return types;
    }
}
