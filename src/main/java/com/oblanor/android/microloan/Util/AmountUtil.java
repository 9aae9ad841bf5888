package com.oblanor.android.microloan.Util;

import android.text.TextUtils;

/**
 * Input rules for FieldValidator, by rule name. Any other rule name is a picker's placeholder
 * text such as "请选择": the field is valid once it holds something else.
 */
public class AmountUtil {

    public static boolean validate(String rule, String input) {
        if (input == null) {
            return false;
        }
        switch (rule) {
            case "string":
                return input.trim().length() > 0;
            case "string_5":
                return input.trim().length() >= 5;
            case "identity_id":
                return input.trim().matches("\\d{17}[0-9Xx]");
            case "verify_phone":
                return ValidationUtils.isValidPhoneNumber(input.replace(" ", ""));
            case "verify_num":
                return input.trim().matches("\\d+");
            case "verify_6digits":
                return input.trim().matches("\\d{6}");
            default:
                return !TextUtils.isEmpty(input) && !input.equals(rule);
        }
    }
}
