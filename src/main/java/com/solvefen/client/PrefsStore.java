/*
 * Stores long values by key in one private SharedPreferences file; a missing key reads as 0, and
 * each write commits synchronously before it returns.
 */
package com.solvefen.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化存储读写
 * 
 */
public class PrefsStore
{
    private static String PREFS_NAME = "sd14j4fks21asd2i3w18723khm2341";

    public static long getLongPref(Context context, String key)
    {
        SharedPreferences p = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return p.getLong(key, 0l);
    }

    public static void putLongPref(Context context, String key, long value)
    {
        SharedPreferences p = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putLong(key, value);
        editor.commit();
    }
}
