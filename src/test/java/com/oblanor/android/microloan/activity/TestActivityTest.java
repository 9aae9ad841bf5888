/*
 * Checks the hidden server switch on Main: the loan-amount text opens the switch screen only on
 * the fifth tap, and choosing an entry there stores that server as the API setting and shows a
 * toast, without starting any screen. The test server is started first so Main can load its
 * products, and the API setting is pointed back at it after the test.
 */
package com.oblanor.android.microloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.http.ApiClient;
import com.oblanor.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The hidden server switch: five taps on the loan amount open it, and an entry becomes the API
 * setting, to take effect when the user restarts the app. Nothing here calls the listed hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * Kept so the after-test step can point the API setting back at it.
     */
    private StubServer server;

    /** ApiClient.baseUrl is static: later tests in this JVM start from the stand-in again. */
    @After
    public void backToTheStandIn() {
        // The chosen entry stays in the static base URL, so later tests in this JVM would use it
        // without this reset.
        AppState.getInstance().setApiUrl(server.baseUrl());
    }

    @Test
    public void fiveTapsOnTheAmountOpenTheSwitchWhichStoresTheChosenServer() {
        server = TestServer.start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView amount = (TextView) main.findViewById(R.id.text_loan_num);
        TextView repayment = (TextView) main.findViewById(R.id.text_repayment_num_low_first);
        // Waits until Main has priced its products, so the taps below fall on a loaded screen.
        TestServer.waitFor(() -> repayment.getText().toString().startsWith("最低"));
        // Clears earlier intents so the check below sees only what the taps start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Four taps start nothing; the fifth opens the switch.
        for (int i = 0; i < 4; i++) amount.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        amount.performClick();

        TestActivity switcher = TestServer.follow(TestActivity.class);
        ListView list = (ListView) switcher.findViewById(R.id.list_view);
        assertEquals(7, list.getAdapter().getCount());
        // Position 1 is the second list entry; choosing it sets the API URL, the host and the
        // client's static base URL together.
        list.performItemClick(null, 1, 1);

        assertEquals("http://microloan-site-test-env.staging.example/", AppState.getInstance().getApiUrl());
        assertEquals(".staging.example", AppState.getInstance().getApiHost());
        assertEquals("http://microloan-site-test-env.staging.example/", ApiClient.baseUrl);
        assertEquals("(主要测试路径)切换成功，退出app重新进入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
