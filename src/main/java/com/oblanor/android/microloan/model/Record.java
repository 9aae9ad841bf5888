/*
 * Adds a cityId to the regionId and regionName that the three-argument constructor hands to
 * RegionBase.
 */
package com.oblanor.android.microloan.model;

public class Record extends RegionBase {
    /**
     * The no-arg constructor leaves cityId at 0.
     */
    public Record(){}

    public Record(int cityId, int regionId, String regionName) {
        super(regionId, regionName);
        this.cityId = cityId;
    }
    private int cityId;

    public int getCityId() {
        return cityId;
    }
}
