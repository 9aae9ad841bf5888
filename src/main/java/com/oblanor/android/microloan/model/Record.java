package com.oblanor.android.microloan.model;

public class Record extends RegionBase {
    /**
     * The no-arg constructor leaves weight at 0.
     */
    public Record(){}

    public Record(int weight, int regionId, String regionName) {
        super(regionId, regionName);
        this.weight = weight;
    }
    private int weight;

    public int getWeight() {
        return weight;
    }
}
