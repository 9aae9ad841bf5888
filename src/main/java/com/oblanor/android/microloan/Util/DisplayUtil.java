package com.oblanor.android.microloan.Util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The value is in tenths of a dp: 100 gives the same 10dp as the chips' top padding.
     */
    public static int dpToPxLarge(Context context, int tenthDp) {
        return (int) (tenthDp * context.getResources().getDisplayMetrics().density / 10 + 0.5f);
    }
}
