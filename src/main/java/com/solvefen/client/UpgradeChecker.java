/*
 * Asks a version server whether the app needs an update and passes the outcome to a listener on
 * the thread that built the checker. checkForUpdate throttles by a last-check time kept in
 * PrefsStore under the app name, then runs checkUpgrade on a worker thread. That method builds a
 * query from app, version, platform and channel, parses the JSON reply, and calls this class's own
 * UpdateCallback methods. Those methods re-post each call through the handler and drop it when no
 * listener is set. Accepting an update downloads the APK with DownloadManager or, where that is
 * unavailable or fails, opens the link in a viewer.
 */
package com.solvefen.client;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.oblanor.android.microloan.receiver.DownloadCompleteReceiver;

public class UpgradeChecker implements UpdateCallback
{
    /**
     * Set to true by the static block, so log output and full response dumps are enabled.
     */
    private static boolean debug;

    /**
     * Custom texts; when one is empty, its getter falls back to a built-in default.
     */
    private static String errorMessage;

    private static String upToDateMessage;

    private static String updateMessage;

    private Context context;

    private String appName;

    private String versionName;

    private long checkIntervalMillis;

    /**
     * Set before the worker starts and cleared in its finally block, so only one check runs at a
     * time.
     */
    private boolean checking;

    /**
     * Added to the query only when it is non-empty.
     */
    private String channel;

    private UpdateCallback listener;

    private Handler handler;

    private String serverUrl;

    static
    {
        debug = true;
    }

    public UpgradeChecker(Context context, String appName, String versionName,
            long checkIntervalMinutes)
    {
        this(context, appName, versionName, checkIntervalMinutes,
                "https://appconfig.example/appconfig/version");
    }

    public UpgradeChecker(Context context, String appName, String versionName,
            long checkIntervalMinutes, String serverUrl)
    {
        if (context == null)
        {
            throw new IllegalArgumentException(
                    "invalid argument: context is null.");
        }
        this.context = context;
        if (TextUtils.isEmpty(appName))
        {
            throw new IllegalArgumentException(
                    "invalid argument: app name is empty.");
        }
        this.appName = appName;
        if (TextUtils.isEmpty(versionName))
        {
            throw new IllegalArgumentException(
                    "invalid argument: version name is empty.");
        }
        this.versionName = versionName;
        if (checkIntervalMinutes <= 0)
        {
            throw new IllegalArgumentException(
                    "invalid argument: check interval should be positive");
        }
        // Converts minutes to milliseconds in long arithmetic, so 30 gives 1,800,000 and large
        // values do not overflow int.
        this.checkIntervalMillis = checkIntervalMinutes * 60 * 1000;
        if (TextUtils.isEmpty(serverUrl))
        {
            throw new IllegalArgumentException(
                    "invalid argument: server url is empty.");
        }
        this.serverUrl = serverUrl;
        // Bound to the constructing thread's Looper, which must exist; every listener callback
        // runs on that thread.
        handler = new Handler();
        log("init upgrade checker for app " + appName + " interval "
                + checkIntervalMinutes + " minutes");
    }

    private void checkUpgrade(boolean quietCheck) throws UnsupportedEncodingException,
            JSONException
    {
        log("start to check upgrade ...");
        // The check time is stored before the request, so a failed check still counts toward the
        // interval.
        PrefsStore.putLongPref(context, appName, System.currentTimeMillis());
        // Names and channel are URL-encoded as UTF-8, while platform=0 and the OS release are
        // appended as they are.
        String url = serverUrl + "?app_name=" + URLEncoder.encode(appName, "utf-8")
                + "&version_name=" + URLEncoder.encode(versionName, "utf-8")
                + "&platform=0" + "&platform_version="
                + android.os.Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(channel))
        {
            url = url + "&channel=" + URLEncoder.encode(channel, "utf-8");
        }

        HttpRequest request = HttpRequest.get(url);
        int status = request.getCode();
        // Any status of 300 or above, including redirects, is reported as a network error.
        if (status >= 300)
        {
            log("server return status code is " + status);
            onNetworkError(getErrorMessage(), quietCheck);
            return;
        }
        // A body that is not JSON throws JSONException, which the worker in checkForUpdate reports
        // as a network error.
        JSONObject response = new JSONObject(request.bodyString("UTF-8"));
        if (debug)
        {
            log(response.toString());
        }
        String reqStatus = response.optString("status");
        // The status must equal SUCCESS ignoring case, so a reply without a status field also
        // fails here.
        if (!"SUCCESS".equalsIgnoreCase(reqStatus))
        {
            log("server return status is " + reqStatus);
            log("server response: " + response.toString());
            onNetworkError(getErrorMessage(), quietCheck);
            return;
        }

        JSONObject jobj = response.optJSONObject("data");
        if (jobj == null)
        {
            log("server return data is null");
            onNetworkError(getErrorMessage(), quietCheck);
            return;
        }
        // A missing or non-boolean to_update reads as false and is treated as up to date.
        boolean toUpdate = jobj.optBoolean("to_update", false);
        if (!toUpdate)
        {
            log("no need to upgrade.");
            onNoUpdate(getUpToDateMessage(), quietCheck);
            return;
        }

        final boolean forceUpdate = jobj.optBoolean("force_update", false);
        final String appLink = jobj.optString("app_link");
        String description = jobj.optString("description");
        // Runs on the UI thread when tapped and starts fetching app_link.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                openLink(appLink);
            }
        };
        final String title = getUpdateMessage();
        // force_update selects the one-button dialog; otherwise the user gets a cancel choice that
        // only dismisses.
        if (forceUpdate)
        {
            showUpdateDialog(title, description, okListener);
        }
        else
        {
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            };

            showConfirmDialog(title, description, okListener, cancelListener);
        }
    }

    public static String getErrorMessage()
    {
        return TextUtils.isEmpty(errorMessage) ? "网络不给力" : errorMessage;
    }

    /**
     * 打开新版本链接
     */
    private void openLink(String appLink)
    {
        // Gingerbread and later can use DownloadManager; older versions hand the link to a viewer
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            downloadApk(appLink);
        }
        else
        {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
            context.startActivity(i);
        }
    }

    public static String getUpToDateMessage()
    {
        return TextUtils.isEmpty(upToDateMessage) ? "已经是最新版本了" : upToDateMessage;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void downloadApk(String appLink)
    {
        try
        {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Before Honeycomb, https links are also handed to a viewer instead of
            // DownloadManager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                    && appLink.startsWith("https://"))
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
                return;
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appLink));
            // The file name is the app name followed by the current millisecond clock and .apk, so
            // repeated downloads do not collide.
            request.setDestinationInExternalFilesDir(context.getApplicationContext(),
                    Environment.DIRECTORY_DOWNLOADS,
                    appName + System.currentTimeMillis() + ".apk");
            request.setTitle(getAppLabel());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // Notification visibility settings exist only from Honeycomb on.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            long downloadId = dm.enqueue(request);
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The receiver is built with this download id and registered for every
            // download-complete broadcast.
            BroadcastReceiver receiver = new DownloadCompleteReceiver(downloadId);
            context.registerReceiver(receiver, filter);

            showMessage("开始下载...");
        }
        catch (Exception ex)
        {
            // Any failure above, such as a null download service or a bad URI, falls back to
            // opening the link in a viewer.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
            context.startActivity(i);
        }
    }

    public static String getUpdateMessage()
    {
        return TextUtils.isEmpty(updateMessage) ? "有新版本可用" : updateMessage;
    }

    private void log(String msg)
    {
        if (debug)
        {
            Log.d("UCK", msg);
        }
    }

    private String getAppLabel()
    {
        String applicationName;
        try
        {
            Context ctx = context.getApplicationContext();
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    0);
            applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
        }
        catch (Exception e)
        {
            // Falls back to appName when the package lookup or its label fails.
            applicationName = appName;
        }
        return applicationName;
    }

    /**
     * 请求远程服务器，检查是否需要更新，异步发送请求
     */
    public void checkForUpdate()
    {
        // Returns at once while a check is running or when the last one is younger than the
        // interval; with a 60-minute interval, a call 30 minutes after the last check is skipped.
        // On a first run PrefsStore gives 0, so the check proceeds.
        if (checking)
        {
            log("last check is processing, abort this request.");
            return;
        }

        long lastCheckTime = PrefsStore.getLongPref(context, appName);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCheckTime < checkIntervalMillis)
        {
            return;
        }

        // Set before the thread starts so that a second call is rejected at once.
        checking = true;
        Thread checkThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The worker always passes quietCheck as false.
                    checkUpgrade(false);
                }
                catch (Exception e)
                {
                    // Encoding, JSON and HttpRequestException failures, along with any other
                    // exception, all become a network error.
                    onNetworkError(getErrorMessage(), false);
                    e.printStackTrace();
                }
                finally
                {
                    checking = false;
                }
            }
        });
        checkThread.start();
    }

    /**
     * 增加消息回调的监听
     */
    public void setListener(UpdateCallback listener)
    {
        // While no listener is set, every callback below is dropped.
        this.listener = listener;
    }

    @Override
    public void showMessage(final String msg)
    {
        // Posting moves the callback from the worker thread to the handler's thread.
        if (listener != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.showMessage(msg);
                }
            });
        }
    }

    @Override
    public void showUpdateDialog(final String title, final String message,
            final DialogInterface.OnClickListener listener)
    {
        if (this.listener != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The outer listener is named explicitly because the parameter listener
                    // shadows it.
                    UpgradeChecker.this.listener.showUpdateDialog(title,
                            message, listener);
                }
            });
        }
    }

    @Override
    public void showConfirmDialog(final String title, final String message,
            final DialogInterface.OnClickListener okListener,
            final DialogInterface.OnClickListener cancelListener)
    {
        if (listener != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    UpgradeChecker.this.listener.showConfirmDialog(title,
                            message, okListener, cancelListener);
                }
            });
        }
    }

    @Override
    public void onNoUpdate(final String msg, final boolean quietCheck)
    {
        if (listener != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onNoUpdate(msg, quietCheck);
                }
            });
        }
    }

    @Override
    public void onNetworkError(final String msg, final boolean quietCheck)
    {
        if (listener != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onNetworkError(msg, quietCheck);
                }
            });
        }
    }

}
