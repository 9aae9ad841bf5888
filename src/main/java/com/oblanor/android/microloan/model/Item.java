/*
 * Adds a provinceId to the regionId and regionName that the three-argument constructor passes on
 * to RegionBase.
 */
package com.oblanor.android.microloan.model;

public class Item extends RegionBase {
    /**
     * The no-arg constructor leaves provinceId at 0.
     */
    public Item(){}
    public Item(int provinceId, int regionId, String regionName) {
        super(regionId, regionName);
        this.provinceId = provinceId;
    }
    private int provinceId;


    public int getProvinceId() {
        return provinceId;
    }
}
