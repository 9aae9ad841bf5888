package com.oblanor.android.microloan.Util;

/**
 * The phone check under the name RegisterActivity calls; the rule itself is AmountUtil's.
 */
public class ValidationUtils {

    public static boolean isValidPhoneNumber(String phone) {
        return AmountUtil.isValidPhone(phone);
    }
}
