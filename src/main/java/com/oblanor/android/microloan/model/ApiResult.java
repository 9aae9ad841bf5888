package com.oblanor.android.microloan.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.oblanor.android.microloan.Util.AppContext;

/**
 * Result of the update check (app/check_update): the latest version code, where to download it,
 * its release note, and whether the update is forced.
 */
public class ApiResult {
    private String url;
    private int ver;
    private String memo;
    private boolean forced;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * True when the latest version code is above the installed one.
     */
    public boolean hasUpdate() {
        Context context = AppContext.getContext();
        try {
            return ver > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
