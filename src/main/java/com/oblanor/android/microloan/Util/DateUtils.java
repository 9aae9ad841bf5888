package com.oblanor.android.microloan.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd HH:mm:ss") and as the screens show them.
 */
public class DateUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    /**
     * Returns null when the text is null or does not parse.
     */
    public static Date parseDateTime(String text) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateTime(Date date) {
        return date == null ? "" : new SimpleDateFormat(DATE_TIME, Locale.US).format(date);
    }

    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat(DATE, Locale.US).format(date);
    }

    /**
     * A new Date, days calendar days after date; date itself is not changed.
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date getDateAfterDays(int days) {
        return addDays(new Date(), days);
    }
}
