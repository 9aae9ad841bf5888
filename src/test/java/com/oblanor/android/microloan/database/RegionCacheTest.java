/*
 * Checks that the address picker on BasicInfoActivity asks the server for provinces, cities and
 * counties only on first use and reads them locally afterwards. It opens the personal-info row
 * from the profile tab, counts requests per route before and after a first screen, then builds a
 * second screen from the same intent. That second screen must show the names at once, with no new
 * requests.
 */
package com.oblanor.android.microloan.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.Fixtures;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.MainActivity;
import com.oblanor.android.microloan.activity.user.BasicInfoActivity;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.ui.LayoutItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The address picker's regions come from the server the first time (DictionaryManager), and from
 * SQLite (RegionDao) after that.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionCacheTest {
    /**
     * Routes counted by requests(), in the same order as the count arrays compared below.
     */
    private static final String[] ROUTES = {"GET m/address/provinces", "GET m/address/cities", "GET m/address/counties"};

    @Test
    public void regionsAreFetchedOnceThenReadFromTheDatabase() {
        Fixtures f = new Fixtures();
        f.register();
        AppState.getInstance().setLoggedIn(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(1).select();
        main.findViewById(R.id.ll_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent basicInfo = shadowOf(main).getNextStartedActivity();
        // Counts taken before any BasicInfoActivity exists, the baseline for exactly one fetch per
        // route.
        int[] asked = requests(f);

        ActivityController<BasicInfoActivity> first = Robolectric.buildActivity(BasicInfoActivity.class, basicInfo).setup();
        // Waits on the county name, which needs all three lookups; afterwards each route must have
        // been hit exactly once more than the baseline.
        TestServer.waitFor(() -> "东城区".equals(shown(first.get(), R.id.county)));
        assertEquals("北京市", shown(first.get(), R.id.province));
        int[] fetched = requests(f);
        for (int i = 0; i < ROUTES.length; i++) assertEquals(asked[i] + 1, fetched[i]);
        first.pause().stop().destroy();

        // No waitFor here: the second screen must show city and county by the end of setup, and
        // the request counts must equal the first screen's, so nothing was fetched.
        BasicInfoActivity again = Robolectric.buildActivity(BasicInfoActivity.class, basicInfo).setup().get();
        assertEquals("北京市", shown(again, R.id.city));
        assertEquals("东城区", shown(again, R.id.county));
        assertEquals(java.util.Arrays.toString(fetched), java.util.Arrays.toString(requests(f)));
    }

    private static int[] requests(Fixtures f) {
        int[] counts = new int[ROUTES.length];
        for (int i = 0; i < ROUTES.length; i++) counts[i] = f.server.received(ROUTES[i]).size();
        return counts;
    }

    private static String shown(BasicInfoActivity screen, int id) {
        return ((LayoutItemView) screen.findViewById(id)).getTextDescribe().getText().toString();
    }
}
