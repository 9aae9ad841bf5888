/*
 * Pairs a ResultStatus with a message. Both are fixed by the constructor because the class has no
 * setters.
 */
package com.oblanor.android.microloan.model;

public class StatusResult {
    private ResultStatus status;

    private String message;

    public StatusResult(ResultStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
