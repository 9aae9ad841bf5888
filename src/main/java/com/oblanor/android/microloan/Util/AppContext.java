package com.oblanor.android.microloan.Util;

import android.content.Context;

import java.io.File;

/**
 * Holds the application Context for code that has none at hand. MicroloanApplication sets it
 * first thing in onCreate.
 */
public class AppContext {
    private static Context context;

    public static void setContext(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static File getFilesDir() {
        return context.getFilesDir();
    }
}
