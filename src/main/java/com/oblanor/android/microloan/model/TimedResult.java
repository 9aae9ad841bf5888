package com.oblanor.android.microloan.model;

/**
 * Pairs a success flag with a timestamp, both fixed at construction.
 */
public class TimedResult {

    private long timestamp;
    private boolean success;

    public TimedResult(boolean success, long stamp) {
        this.success = success;
        this.timestamp = stamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
