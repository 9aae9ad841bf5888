/*
 * A single Robolectric test of the address picker's cascade against the local TestServer, which is
 * started before the view so that its requests have something to answer them. After the first
 * load, it feeds picks in through onActivityResult, as a list screen would. It waits for the
 * county text after each step and then checks the levels above it.
 */
package com.oblanor.android.microloan.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.model.Item;
import com.oblanor.android.microloan.model.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The address picker fills province, city and county from the server through DictionaryManager,
 * and a pick resets the levels below it to their first entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvinceCityCountyViewTest {

    /**
     * Each level is a LayoutItemView, and its shown value is that item's description text.
     */
    private static String shown(ProvinceCityCountyView view, int id) {
        return ((LayoutItemView) view.findViewById(id)).getTextDescribe().getText().toString();
    }

    @Test
    public void cascadeLoadsDefaultsThenFollowsPicks() {
        TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ProvinceCityCountyView view = new ProvinceCityCountyView(activity);

        view.requestDataAndSetView();
        // The requests finish asynchronously, so the test waits for the county, the lowest level,
        // before reading province, city and region id.
        TestServer.waitFor(() -> "东城区".equals(shown(view, R.id.county)));
        assertEquals("北京市", shown(view, R.id.province));
        assertEquals("北京市", shown(view, R.id.city));
        assertEquals(2802, view.getCounty().getRegionId());

        // Codes 5/5 with a Province under the "GeneralListActivity" extra are a province pick.
        // Picking 广东省 (id 3) should move the city to 广州市 with region id 3 and the county to 越秀区.
        view.onActivityResult(5, 5, new Intent().putExtra("GeneralListActivity", new Province(3, "广东省")));
        TestServer.waitFor(() -> "越秀区".equals(shown(view, R.id.county)));
        assertEquals("广州市", shown(view, R.id.city));
        assertEquals(3, view.getCity().getRegionId());

        // Codes 6/6 carry an Item and are a city pick: the province stays 广东省, and the county
        // becomes 福田区 with region id 2831.
        view.onActivityResult(6, 6, new Intent().putExtra("GeneralListActivity", new Item(3, 4, "深圳市")));
        TestServer.waitFor(() -> "福田区".equals(shown(view, R.id.county)));
        assertEquals("广东省", shown(view, R.id.province));
        assertEquals(2831, view.getCounty().getRegionId());
        view.onDestroy();
    }
}
