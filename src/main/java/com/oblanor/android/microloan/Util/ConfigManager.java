package com.oblanor.android.microloan.Util;

import com.oblanor.android.microloan.model.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners for a remote configuration. Nothing in the app loads one, so they are kept
 * and never called.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private final List<ConfigListener> listeners = new ArrayList<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public interface ConfigListener {
        void onConfigLoaded(ConfigInfo config);
    }
}
