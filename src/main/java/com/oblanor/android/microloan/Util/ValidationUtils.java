package com.oblanor.android.microloan.Util;

public class ValidationUtils {

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
