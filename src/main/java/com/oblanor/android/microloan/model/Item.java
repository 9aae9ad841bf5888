package com.oblanor.android.microloan.model;

public class Item extends RegionBase {
    /**
     * The no-arg constructor leaves priority at 0.
     */
    public Item(){}
    public Item(int priority, int regionId, String regionName) {
        super(regionId, regionName);
        this.priority = priority;
    }
    private int priority;


    public int getPriority() {
        return priority;
    }
}
