package com.oblanor.android.microloan.log;

/**
 * The kinds of information LogTaskRunner uploads; the name is sent as the "type" field.
 */
public enum LogType {
    DeviceInfo,
    App
}
