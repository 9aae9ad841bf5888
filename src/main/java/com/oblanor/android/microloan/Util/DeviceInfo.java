package com.oblanor.android.microloan.Util;

import android.os.Build;

/**
 * Facts about this device and install, read once.
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    public final String osVersion = Build.VERSION.RELEASE;
    public final String model = Build.MODEL;
    public final String manufacturer = Build.MANUFACTURER;
    /** market channel of this build */
    public final String channel = ChannelReader.readChannel(AppContext.getContext());

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }
}
