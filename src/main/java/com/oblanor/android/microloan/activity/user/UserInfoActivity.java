/*
 * Shows a web-hosted user info form inside a WebView and keeps it in step with the native app.
 * onCreate sets up the WebView, makes sure the photo directory exists, copies the API client's
 * cookies into the WebView and only then loads the page named by the intent, so the first request
 * already carries them. The page calls back through a JsBridge object, and its file inputs open
 * the camera, whose result onActivityResult hands back to the page. When the screen is destroyed,
 * the WebView's cookies are copied back to the API client, and a missing login cookie marks the
 * user logged out.
 */
package com.oblanor.android.microloan.activity.user;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.BitmapUtils;
import com.oblanor.android.microloan.http.ApiClient;

import java.io.File;
import java.util.List;

public class UserInfoActivity extends UserBaseActivity {

    @Bind(R.id.web_view)
    WebView webView;

    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Set by onShowFileChooser and answered in onActivityResult with the photo or with null.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Kept so onActivityResult can pass it on to find the photo path held in its output extra.
     */
    private Intent cameraIntent;
    /**
     * Starts empty, so the first loadPage always loads.
     */
    private String currentPage = "";

    /**
     * Page names from the intent are appended here, e.g. "personal" gives the base URL followed by
     * register/h5#/personal.
     */
    private final static String baseUrl = ApiClient.baseUrl + "register/h5#/";

    /**
     * Keeps every link inside this WebView: the bar is reset and shown, the URL is loaded here,
     * and returning true stops the default handling.
     */
    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    private void loadPage(String page) {
        // Asking for the page already shown does nothing, so a repeated intent does not reload the
        // form or lose what was typed.
        if (!currentPage.equals(page)) {
            currentPage = page;
            // Only these two page names set a title; any other name keeps the current one.
            if ("personal".equals(currentPage)) {
                setTitle("基本信息");
            } else if ("finance".equals(currentPage)) {
                setTitle("职业信息");
            }
            webView.loadUrl(baseUrl + currentPage);
        }
    }

    private void ensureCacheDir() {
        // The camera writes its photos into this directory, so it is created before any capture.
        String cachePath = BitmapUtils.getStorageDir();
        File appDir = new File(cachePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(true);// 打开Application Caches功能:
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getDir("cache",
                8).getPath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
        webSettings.setGeolocationEnabled(true);
        // JavaScript is needed for the page itself and for its calls into the bridge object added
        // next.
        webSettings.setJavaScriptEnabled(true);
        // Exposed to page scripts under the name JsBridge; only methods annotated with
        // JavascriptInterface are callable from them.
        webView.addJavascriptInterface(new JsInterface(), "JsBridge"); //webView注入JavaScript对象（给webView设置一个可以被js调用的Android代码）
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(pageClient);
    }

    public void saveCookies(String url) {
        CookieStore cookieStore = ApiClient.getInstance(this).getCookieStore();
        // The client's store is emptied first, so afterwards it holds only the WebView's cookies
        // for the given URL.
        cookieStore.clear();
        cookieStore.getCookies();
        String webViewCookie = CookieManager.getInstance().getCookie(url);
        if (webViewCookie == null) webViewCookie = "";
        // A cookie string without login_sess means the web session is gone, so the app's login
        // flag is cleared; a missing cookie string counts as empty.
        if (!webViewCookie.contains("login_sess")) {
            appState.setLoggedIn(false);
        }
        ApiClient.getInstance(this).saveCookies(this, webViewCookie);
    }

    // Copies the API client's cookies into the WebView
    public void restoreCookies() {
        List<Cookie> cookies = ApiClient.getInstance(this).getCookieStore().getCookies();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Old WebView cookies are removed, so only the client's current cookies remain.
        cookieManager.removeAllCookie();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            // Each cookie is written as "name=value; Domain=domain" under its own domain; path,
            // expiry and secure flags are not carried over.
            String value = cookie.getName() + "=" + cookie.getValue() + "; Domain=" + cookie.getDomain();
            cookieManager.setCookie(cookie.getDomain(), value);
            Log.i(">>>>>", "cookie : " + cookie.getName() + "; Domain=" + cookie.getDomain());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings and clients are set before any URL is loaded, so they apply to the first page
        // too.
        initWebView();
        ensureCacheDir();
        restoreCookies();
        loadPage(getIntent().getStringExtra("EXTRA_PAGE"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadPage(intent.getStringExtra("EXTRA_PAGE"));
    }

    @Override
    protected void onDestroy() {
        // Read back before the activity goes away, so the API client sees any session change made
        // in the web pages.
        saveCookies(baseUrl);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and leaves the screen only when there is
        // none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture still answers the page with null and clears the callback, so the
        // page's file input can be used again.
        if (resultCode != RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }
        switch (requestCode) {
            // Request code 0 is the one launchCamera uses.
            case 0:
                try {
                    if (null != filePathCallback) {
                        // The path is resolved from the output extra in cameraIntent and the
                        // result data; it is passed on as a one-element array only when the file
                        // exists.
                        String filePath = BitmapUtils.getPathFromResult(
                                this, cameraIntent, data);
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            Uri uri = Uri.fromFile(new File(filePath));
                            filePathCallback.onReceiveValue(new Uri[]{uri});
                        } else {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public class ChromeClient extends WebChromeClient {
        private Uri toFileUri(String path) {
            return Uri.fromFile(new File(path));
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId();
            Log.d(tag, message);
            // Returning true marks the message as handled once it is logged with its line and
            // source.
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Only the info page's own server gets the location, not a page reached from it
            Uri page = Uri.parse(baseUrl), asking = Uri.parse(origin);
            // Allowed only when scheme and authority (host and port) match those of baseUrl; the
            // last argument, false, means the choice is not remembered.
            callback.invoke(origin, TextUtils.equals(page.getScheme(), asking.getScheme())
                    && TextUtils.equals(page.getAuthority(), asking.getAuthority()), false);
            Log.d(tag, "onGeolocationPermissionsShowPrompt " + callback.toString() + " origin = " + origin);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // The dialog cannot be dismissed, so OK, which confirms the result, is the only way
            // out; returning true tells the WebView the app shows the alert itself.
            AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });

            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(UserInfoActivity.this);
            b.setTitle("confirm");
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            b.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            // Not cancelable, so the script always gets either confirm or cancel.
            b.setCancelable(false);
            b.create();
            b.show();
            return true;
        }

        // ////////////////////////////////////////////////////////////////////////
        // Android 拍照,设置webkit的内核的时候，调用本地相机拍照
        // ////////////////////////////////////////////////////////////////////////

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Every file request opens the camera, whatever the chooser parameters ask for;
            // returning true tells the WebView the callback will be answered.
            UserInfoActivity.this.filePathCallback = filePathCallback;
            launchCamera();
            return true;
        }

        private void launchCamera() {
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With this extra the camera saves the full-size photo to the given file instead of
            // handing back only a small image in the result.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    toFileUri(newPhotoPath()));
            startActivityForResult(cameraIntent, 0);
        }

        private String newPhotoPath() {
            String cachePath = BitmapUtils.getStorageDir();
            // Names the file after the current time in milliseconds, e.g. a clock of 12345 gives
            // the storage directory plus /12345.jpg, so each capture gets a new file.
            String filePath = cachePath + "/" + System.currentTimeMillis()
                    + ".jpg";
            return filePath;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; below that only its value changes, and showing it is left
            // to shouldOverrideUrlLoading.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(newProgress);
            }
        }
    }

    /**
     * Page scripts call these methods on a WebView thread rather than the main thread, so each one
     * posts its UI work with runOnUiThread.
     */
    final class JsInterface {
        @JavascriptInterface
        public void onSubmitted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With from equal to 0 the apply steps are refreshed and the screen stays
                    // open; any other value shows a saved toast and closes it.
                    if (from == 0) {
                        refreshApplyStep();
                    } else {
                        Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showToast(final String toast) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UserInfoActivity.this, toast, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
