/*
 * Repayment types with codes 0 to 3, a code lookup that returns null for unknown codes, and a
 * display label for each type.
 */
package com.oblanor.android.microloan.model;

public enum RepayType {
    FULL(0),
    PARTIAL(1),
    ROLL_OVER(2),
    REDUCED(3);

    private int code = 0;

    RepayType(int code) {
        this.code = code;
    }

    public static RepayType fromCode(int code){
        switch(code){
            case 0: return FULL;
            case 1: return PARTIAL;
            case 2: return ROLL_OVER;
            case 3: return REDUCED;
        }

        return null;
    }

    /**
     * FULL has no case and reaches the final full-repayment label. A null type throws
     * NullPointerException.
     */
    public static String labelOf(RepayType type){
        switch(type){
            case PARTIAL:
                return "部分还款";
            case ROLL_OVER:
                return "展期还款";
            case REDUCED:
                return "减免还款";

        }

        return "全额还款";

    }

    public int getCode() {
        return code;
    }
}
