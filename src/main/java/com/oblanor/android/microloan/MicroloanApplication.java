package com.oblanor.android.microloan;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.oblanor.android.microloan.Util.AppContext;
import com.oblanor.android.microloan.api.ApiClient;

/**
 * Start code: sets up what the screens expect to exist before any of them runs.
 */
public class MicroloanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setContext(this);
        AppState.getInstance();
        ApiClient.getInstance(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
