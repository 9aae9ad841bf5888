/*
 * Holds a server URL and an app key fixed at construction; nothing in the class changes them
 * afterwards, and either may be null.
 */
package com.oblanor.android.microloan.model;

/**
 * A remote configuration as handed to ConfigManager's listeners.
 */
public class ConfigInfo {
    private String serverUrl;
    private String appKey;

    public ConfigInfo(String serverUrl, String appKey) {
        this.serverUrl = serverUrl;
        this.appKey = appKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppKey() {
        return appKey;
    }
}
