/*
 * Waits for the system's download-complete broadcast carrying its own download id, then removes
 * itself and starts the package installer on the downloaded file.
 */
package com.oblanor.android.microloan.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Registered for one download; when that download completes, opens the downloaded APK for install
 * and unregisters itself.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    private long downloadId;

    public DownloadCompleteReceiver(long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the id extra reads as -1 and is ignored unless downloadId is itself
        // -1.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
            return;
        }
        // Unregistered before the install starts, so later broadcasts no longer reach it.
        context.unregisterReceiver(this);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apk = manager.getUriForDownloadedFile(downloadId);
        // Without a URI the receiver is already removed, so nothing opens.
        if (apk == null) return;
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK is needed because a receiver's context is not an activity; the read grant lets
        // the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
