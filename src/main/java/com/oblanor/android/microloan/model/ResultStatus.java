/*
 * Result statuses with codes 0 to 3. Unlike the other code enums here, fromCode falls back to
 * UNKNOWN instead of null, so it never returns null.
 */
package com.oblanor.android.microloan.model;

public enum ResultStatus {

    UNKNOWN(0),
    SUCC(1),
    FAIL(2),
    WAITING(3); //waiting

    private int code = 0;

    ResultStatus(int code) {
        this.code = code;
    }

    public static ResultStatus fromCode(int code){
        switch (code){
            case 0 : return UNKNOWN;
            case 1 : return SUCC;
            case 2 : return FAIL;
            case 3 : return WAITING;
        }

        return UNKNOWN;
    }

    public int getCode(){
        return code;
    }
}
