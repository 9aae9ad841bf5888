/*
 * Base for the region entries: an int id and a name. It is Serializable, so subclasses carry both
 * fields through Java serialization.
 */
package com.oblanor.android.microloan.model;

import java.io.Serializable;

public class RegionBase implements Serializable {
    protected int regionId;
    protected String regionName;


    public RegionBase() {

    }

    public RegionBase(int regionId, String regionName) {
        this.regionId = regionId;
        this.regionName = regionName;
    }

    /**
     * Only the id has a setter; the name is set only through the two-argument constructor or by a
     * subclass, since the field is protected.
     */
    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public int getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }
}
