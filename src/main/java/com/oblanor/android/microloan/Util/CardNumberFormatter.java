package com.oblanor.android.microloan.Util;

/**
 * Masked display of an 18-character identity number: the first and last 4 stay,
 * "110101199001011234" becomes "1101**********1234".
 */
public class CardNumberFormatter {

    public static String formatIdentityNumber(String id) {
        return id.substring(0, 4) + "**********" + id.substring(id.length() - 4);
    }
}
