/*
 * Repayment statuses with codes 0 to 3. Calling getCode and then fromCode returns the same
 * constant, and fromCode gives null for other codes.
 */
package com.oblanor.android.microloan.model;

public enum RepayStatus {
    UNKNOWN(0),
    SUCCESS(1),
    PROGRESS(2),
    FAILED(3);

    private int code = 0;

    RepayStatus(int code) {
        this.code = code;
    }

    public static RepayStatus fromCode(int code){
        switch(code){
            case 0: return UNKNOWN;
            case 1: return SUCCESS;
            case 2: return PROGRESS;
            case 3: return FAILED;
        }

        return null;
    }
    public int getCode() {
        return code;
    }
}
