/*
 * Drives RegionDao directly on a fresh database. It saves one province, two cities under different
 * provinces and one county, then reads them back both by parent and by id. Lookups by parent
 * return null, not an empty list, when nothing is stored under that parent.
 */
package com.oblanor.android.microloan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oblanor.android.microloan.TestServer;
import com.oblanor.android.microloan.model.Item;
import com.oblanor.android.microloan.model.Province;
import com.oblanor.android.microloan.model.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegionDaoTest {

    @Test
    public void regionsAreCachedAndReadBackUnderTheirParent() {
        // Clears the database first, so the empty-table and null checks do not see regions saved
        // by another test.
        TestServer.freshDatabase();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(RegionDao.isTableEmpty(context, "table_province"));
        assertNull(RegionDao.getCities(context, 1));

        RegionDao.saveProvince(context, new Province(1, "北京"));
        RegionDao.saveCity(context, new Item(1, 101, "北京市"));
        // City 201 sits under province 2, so getCities(1) below must return only city 101, while
        // getCityById still finds 201.
        RegionDao.saveCity(context, new Item(2, 201, "石家庄市"));
        RegionDao.saveCounty(context, new Record(101, 10101, "东城区"));

        assertFalse(RegionDao.isTableEmpty(context, "table_province"));
        assertEquals("北京", RegionDao.getProvince(context, 1).getRegionName());
        List<Item> cities = RegionDao.getCities(context, 1);
        assertEquals(1, cities.size());
        assertEquals(101, cities.get(0).getRegionId());
        assertEquals(1, cities.get(0).getProvinceId());
        assertEquals("石家庄市", RegionDao.getCityById(context, 201).getRegionName());
        Record county = RegionDao.getCounties(context, 101).get(0);
        assertEquals(10101, county.getRegionId());
        assertEquals("东城区", RegionDao.getCountyById(context, 10101).getRegionName());
        // City 201 has no counties stored, so looking up its counties gives null.
        assertNull(RegionDao.getCounties(context, 201));
    }
}
