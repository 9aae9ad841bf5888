/*
 * Enumerates completion kinds with int codes 0 to 3. fromCode maps a code back to its constant and
 * returns null for any other value.
 */
package com.oblanor.android.microloan.model;

public enum LoanCompletion {
    NOT_COMPLETE(0),
    FULL(1),
    ROLL_OVER(2),
    REDUCED(3);

    private int code = 0;

    LoanCompletion(int code) {
        this.code = code;
    }

    public static LoanCompletion fromCode(int code){
        switch(code){
            case 0: return NOT_COMPLETE;
            case 1: return FULL;
            case 2: return ROLL_OVER;
            case 3: return REDUCED;
        }

        return null;
    }
}
