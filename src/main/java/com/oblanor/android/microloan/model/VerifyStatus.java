/*
 * Verification states with codes -1 to 3. Because NOT_FILLED is -1, the codes differ from the
 * ordinals, so ordinal() cannot stand in for the code. fromCode returns null for any other code.
 */
package com.oblanor.android.microloan.model;

public enum VerifyStatus {
    NOT_FILLED(-1),//未填写
    PROGRESS(0),//审核中
    VALID(1),
    INVALID(2),
    EXPIRED(3);

    private int code = 0;

    VerifyStatus(int code) {
        this.code = code;
    }

    public static VerifyStatus fromCode(int code) {
        switch (code) {
            case -1:
                return NOT_FILLED;
            case 0:
                return PROGRESS;
            case 1:
                return VALID;
            case 2:
                return INVALID;
            case 3:
                return EXPIRED;
        }
        return null;
    }
}
