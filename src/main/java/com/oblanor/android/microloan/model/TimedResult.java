package com.oblanor.android.microloan.model;

/**
 * Pairs a success flag with the SMS session id, both fixed at construction.
 */
public class TimedResult {

    private long sessionId;
    private boolean success;

    public TimedResult(boolean success, long sessionId) {
        this.success = success;
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }

}
