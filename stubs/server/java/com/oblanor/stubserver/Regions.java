package com.oblanor.stubserver;

// Part of the stand-in for the loan company's backend server (see StubServer): a few real
// provinces, cities and counties with ids. The app's defaults are province 1, city 1 and
// county 2802, so those ids are Beijing's.

import com.oblanor.stubserver.StubServer.Call;
import com.oblanor.stubserver.StubServer.Fail;
import com.oblanor.stubserver.StubServer.Route;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Regions {
    /** id → {parent id, name}, per level. */
    static final Map<Integer, Object[]> PROVINCES = table("1,0,北京市;2,0,上海市;3,0,广东省;4,0,浙江省");
    static final Map<Integer, Object[]> CITIES = table("1,1,北京市;2,2,上海市;3,3,广州市;4,3,深圳市;5,4,杭州市;6,4,宁波市");
    static final Map<Integer, Object[]> COUNTIES = table("2802,1,东城区;2803,1,西城区;2804,1,朝阳区;2805,1,海淀区;"
            + "2811,2,黄浦区;2812,2,徐汇区;2813,2,浦东新区;2821,3,越秀区;2822,3,天河区;2823,3,海珠区;"
            + "2831,4,福田区;2832,4,罗湖区;2833,4,南山区;2841,5,上城区;2842,5,西湖区;2843,5,滨江区;"
            + "2851,6,海曙区;2852,6,江北区;2853,6,鄞州区");

    private Regions() {
    }

    private static Map<Integer, Object[]> table(String rows) {
        Map<Integer, Object[]> map = new LinkedHashMap<Integer, Object[]>();
        for (String row : rows.split(";")) {
            String[] f = row.split(",");
            map.put(Integer.valueOf(f[0]), new Object[]{Integer.valueOf(f[1]), f[2]});
        }
        return map;
    }

    static void routes(Map<String, Route> r) {
        r.put("GET m/address/provinces", c -> list(PROVINCES, 0));
        r.put("GET m/address/cities", c -> list(CITIES, id(c, "provinceId", PROVINCES, "省份")));
        r.put("GET m/address/counties", c -> list(COUNTIES, id(c, "cityId", CITIES, "城市")));
    }

    private static int id(Call c, String name, Map<Integer, Object[]> level, String label) throws Fail {
        int id = c.intParam(name, label);
        if (!level.containsKey(id)) throw new Fail(label + "不存在", "invalid", name);
        return id;
    }

    private static List<Object> list(Map<Integer, Object[]> level, int parent) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<Integer, Object[]> e : level.entrySet()) {
            if (parent == 0 || e.getValue()[0].equals(parent)) list.add(Json.obj("id", e.getKey(), "name", e.getValue()[1]));
        }
        return list;
    }

    static String name(Map<Integer, Object[]> level, int id) {
        return (String) level.get(id)[1];
    }

    /** Checks that the ids sent exist and nest (the county only when one is sent). */
    static void checkChain(Call c) throws Fail {
        int province = id(c, "provinceId", PROVINCES, "省份");
        int city = id(c, "cityId", CITIES, "城市");
        if (!CITIES.get(city)[0].equals(province)) throw new Fail("城市不属于该省份", "invalid", "cityId");
        if (c.params.containsKey("countyId")) {
            int county = id(c, "countyId", COUNTIES, "区县");
            if (!COUNTIES.get(county)[0].equals(city)) throw new Fail("区县不属于该城市", "invalid", "countyId");
        }
    }
}
