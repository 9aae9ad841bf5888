/*
 * Turns int cent amounts into yuan text: bare, with a trailing 元, or with a leading ￥.
 */
package com.oblanor.android.microloan.Util;

import java.math.BigDecimal;

/**
 * 金额显示。All amounts are int cents; 51000 becomes "510.00", "510.00元" or "￥510.00".
 */
public class MoneyFormatter {

    public static String formatCents(int cents) {
        // Scale 2 divides by 100 exactly, so 5 gives 0.05, and toPlainString never uses exponent
        // notation.
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    public static String formatYuan(int cents) {
        return formatCents(cents) + "元";
    }

    public static String formatYen(int cents) {
        return "￥" + formatCents(cents);
    }
}
