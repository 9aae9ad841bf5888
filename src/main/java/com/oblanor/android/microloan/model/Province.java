/*
 * A province-level region entry; it adds nothing to RegionBase but its two constructors, which
 * pass straight through.
 */
package com.oblanor.android.microloan.model;

public class Province extends RegionBase {

    public Province() {
    }

    public Province(int regionId, String regionName) {
        super(regionId, regionName);
    }
}
