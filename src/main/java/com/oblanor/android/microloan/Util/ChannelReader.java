/*
 * Reads this build's market channel from the app manifest's meta-data for DeviceInfo, and falls
 * back to a fixed name when there is none.
 */
package com.oblanor.android.microloan.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The market channel from the manifest's meta-data "UMENG_CHANNEL", or "official" without one.
 */
public class ChannelReader {

    public static String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The key is checked before String.valueOf, which would turn a missing value into the
            // text "null"; a numeric value becomes its digits.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "official";
    }
}
