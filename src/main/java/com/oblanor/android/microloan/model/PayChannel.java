/*
 * Pay channels with int codes 0 to 2. fromCode returns null for any other code.
 */
package com.oblanor.android.microloan.model;

public enum PayChannel {
    PAY(0),
    RECEIPT(1),
    MANUAL(2);

    private int code = 0;

    PayChannel(int code){
        this.code = code;
    }

    public static PayChannel fromCode(int code){
        switch (code){
            case 0: return PAY;
            case 1: return RECEIPT;
            case 2: return MANUAL;
        }

        return null;
    }

    /**
     * PAY has no case and gets the final default label. A null argument throws
     * NullPointerException at the switch.
     */
    public static String labelOf(PayChannel payChannel){
        switch (payChannel){
            case RECEIPT:
                return "委托划扣";
            case MANUAL:
                return "对公转账";
        }

        return "APP还款";
    }
}
