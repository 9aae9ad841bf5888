/*
 * Starts a download of an APK from a URL. On Gingerbread or later the URL goes to the system
 * DownloadManager, which saves a timestamped .apk file. The file goes into the app's external
 * downloads folder, or into a hand-built folder on external storage when that folder is
 * unavailable. On older systems the URL is opened with ACTION_VIEW instead. After enqueueing, a
 * DownloadCompleteReceiver given the returned download id is registered for the completion
 * broadcast, and a toast announces the start.
 */
package com.oblanor.android.microloan.Util;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.receiver.DownloadCompleteReceiver;

import java.io.File;

/**
 * 下载工具
 */
public class DownloadHelper {

    public static void openDownloadUrl(Context context, String downloadUrl) {

        // DownloadManager only exists from API 9, so older systems hand the URL to whatever
        // activity handles ACTION_VIEW.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            enqueueDownload(context, downloadUrl);
        } else {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            context.startActivity(it);
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    private static void enqueueDownload(Context context, String downloadUrl) {

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri
                .parse(downloadUrl));
        // getExternalFilesDir returns null when external storage is unavailable, so the fallback
        // builds a folder path on external storage by hand and creates it if it is missing.
        if (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            request.setDestinationInExternalFilesDir(context.getApplicationContext(),
                    Environment.DIRECTORY_DOWNLOADS, "jiuji" + System.currentTimeMillis() + ".apk");
        } else {
            String appDirName = "/51jiuji";
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + appDirName;
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The current millisecond count in the name gives each call its own file, so an
            // earlier download is not overwritten.
            request.setDestinationUri(Uri.fromFile(new File(folder, "jiuji" + System.currentTimeMillis() + ".apk")));
        }
        request.setTitle(context.getString(R.string.app_name));
        // setNotificationVisibility only exists from Honeycomb; older systems keep the default
        // notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // 注册下载完成receiver
        long id = manager.enqueue(request);
        // The receiver gets the id returned by enqueue and is registered on the caller's context
        // for every download-complete broadcast.
        DownloadCompleteReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(id);
        context.registerReceiver(downloadCompleteReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
    }
}
