/*
 * Hosts a web registration form in a WebView and loads the hash-route page named by the intent's
 * EXTRA_PAGE extra under the server base URL. onCreate asks for storage and camera permissions,
 * sets up the WebView, copies the HTTP client's cookies into the WebView's cookie manager and
 * creates the image storage directory, and only then loads the first page. Page scripts call back
 * through JsBridge. A file-chooser request from the page launches the camera and returns the
 * captured image URI through filePathCallback. onDestroy passes the WebView's cookie string back
 * to ApiClient.
 */
package com.oblanor.android.microloan.activity.user;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.oblanor.android.microloan.FileChooserChromeClient;
import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.BitmapUtils;
import com.oblanor.android.microloan.Util.PermissionUtils;
import com.oblanor.android.microloan.http.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewUserInfoActivity extends UserBaseActivity implements FileChooserChromeClient.FileChooserListener {

    /**
     * Page names are appended after the "#/", so "personal" gives baseUrl +
     * "register/h5#/personal".
     */
    private final static String registerUrl = ApiClient.baseUrl + "register/h5#/";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Name of the page last loaded; loadPage compares against it so the page already shown is not
     * loaded again.
     */
    private String currentPage = "";
    /**
     * Holds the WebView's pending file-chooser callback from onShowFileChooser until
     * onActivityResult or a permission result answers it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Kept because BitmapUtils.getPathFromResult needs the launching intent along with the result
     * data to find the captured image.
     */
    private Intent cameraIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The WebView must exist before loadPage uses it, and cookies are restored before the
        // first loadUrl so that the first request already carries them.
        requestPermissions();
        initWebView();
        restoreCookies();
        ensureStorageDir();

        //页面加载
        String pageName = getIntent().getStringExtra("EXTRA_PAGE");
        loadPage(pageName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String pageName = intent.getStringExtra("EXTRA_PAGE");
        loadPage(pageName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history and leaves the activity only when there
        // is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //加载指定页面
    private void loadPage(String pageName) {
        // For example, with "personal" shown, "finance" sets its title and loads registerUrl +
        // "finance", while a second "finance" is ignored; a name other than the three listed keeps
        // the old title but still loads.
        if (!currentPage.equals(pageName)) {
            currentPage = pageName;
            if ("personal".equals(currentPage)) {
                setTitle("基本信息");
            } else if ("finance".equals(currentPage)) {
                setTitle("职业信息");
            } else if ("isp".equals(currentPage)) {
                setTitle("运营商信息");
            }

            webView.loadUrl(registerUrl + currentPage);
        }
    }

    private void initWebView() {

        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 开启 Application Caches 功能
        String appCachePath = this.getApplicationContext().getDir("cache", 8).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        //接收H5数据
        webView.addJavascriptInterface(new JsBridge(), "JsBridge");
        //选择图片
        webView.setWebChromeClient(new FileChooserChromeClient(this, progressBar, this));

        //注册需要访问的地址
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link navigation stays inside this WebView; the progress bar is reset and
                // shown here and hidden again in onPageFinished.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        });
    }

    final class JsBridge {

        @JavascriptInterface
        public void onSubmitted() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // from is inherited: a value of 0 hands over to refreshApplyStep, and any
                    // other value shows a saved toast and closes this screen.
                    if (from == 0) {
                        refreshApplyStep();
                    } else {
                        Toast.makeText(NewUserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showToast(final String text) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NewUserInfoActivity.this, text, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Empties the HTTP client's cookie store and then hands it the WebView's cookie header for
     * url. If that header has no login_sess cookie, appState is marked as logged out.
     */
    private void saveWebCookies(String url) {
        //清除旧cookie
        CookieStore cookieStore = ApiClient.getInstance(this).getCookieStore();
        cookieStore.clear();
        cookieStore.getCookies();

        String oldCookies = CookieManager.getInstance().getCookie(url);
        // CookieManager returns null when it has no cookies for url; that case is treated as
        // empty, so the session check fails and the logged-in flag is cleared.
        if (oldCookies == null) oldCookies = "";
        if (!oldCookies.contains("login_sess")) {
            appState.setLoggedIn(false);
        }

        ApiClient.getInstance(this).saveCookies(this, oldCookies);
    }

    /**
     * Clears all WebView cookies and then sets each stored cookie keyed by its own domain. For
     * example, name s, value v and domain d become "s=v; Domain=d". Only the name, value and
     * domain are carried over; path, expiry and secure flags are not.
     */
    private void restoreCookies() {
        //恢复cookie
        List<Cookie> cookies = ApiClient.getInstance(this).getCookieStore().getCookies();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();

        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieValue = cookie.getName() + "=" + cookie.getValue();
            cookieValue += "; Domain=" + cookie.getDomain();
            cookieManager.setCookie(cookie.getDomain(), cookieValue);
        }
    }

    /**
     * Creates the image storage directory named by BitmapUtils, including any missing parent
     * directories, if it does not exist yet.
     */
    private void ensureStorageDir() {
        final String dir = BitmapUtils.getStorageDir();

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    //取消选择图片
    private void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    //动态权限管理
    private void requestPermissions() {
        // Runtime permissions exist only from API 23 on; request code 101 is the one
        // onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int REQUEST_CODE = 101;
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.CAMERA);
            PermissionUtils.requestPermissions(this, REQUEST_CODE, permissions);
        }
    }

    //请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                handlePermissionResult(permissions, grantResults);
                // Whatever the outcome, any file pick still pending is cancelled after a
                // permission result.
                cancelFileChooser();
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    //结果提示
    public void handlePermissionResult(String[] permissions, int[] grantResults) {
        // Collects the denied permissions, counting them only while
        // PermissionUtils.shouldShowRationale() is true. That call takes no argument, so it
        // decides for every permission at once.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && PermissionUtils.shouldShowRationale()) {
                list.add(permissions[i]);
            }
        }

        if (list.size() > 0) {
            // Each label is prefixed with a comma and substring(1) drops the first one. For
            // example, denied WRITE and CAMERA build ",文件,摄像头", which becomes "文件,摄像头". Both
            // storage permissions map to the same label, so it can appear twice.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                String str = list.get(i);
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(str)) {
                    builder.append(",文件");
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(str)) {
                    builder.append(",文件");
                } else if (Manifest.permission.CAMERA.equals(str)) {
                    builder.append(",摄像头");
                }
            }
            final String message = "请允许使用\"" + builder.substring(1).toString() + "\"权限, 以正常使用APP的所有功能.";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // fileChooserParams are not used: every pick goes to the camera with request code 1.
        // Returning true tells the WebView that filePathCallback will be answered later.
        this.filePathCallback = filePathCallback;
        cameraIntent = BitmapUtils.createCameraIntent();
        startActivityForResult(cameraIntent, 1);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed camera result answers the pending callback with null.
        if (resultCode != RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            return;
        }

        switch (requestCode) {
            case 1:
                try {
                    if (filePathCallback != null) {

                        //保存图片
                        String imagePath = BitmapUtils.getPathFromResult(NewUserInfoActivity.this, cameraIntent, data);
                        if (TextUtils.isEmpty(imagePath)) {
                            cancelFileChooser();
                            return;
                        }

                        File fileImage = new File(imagePath);
                        if (!fileImage.exists()) {
                            cancelFileChooser();
                            return;
                        }

                        Uri imageUri = Uri.fromFile(fileImage);
                        filePathCallback.onReceiveValue(new Uri[]{imageUri});
                    }
                } catch (Exception e) {
                    // Any failure while resolving the image still cancels the pick, so the page is
                    // not left waiting for an answer.
                    e.printStackTrace();
                    cancelFileChooser();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and hands the latest WebView cookies for the register URL
        // back to ApiClient.
        saveWebCookies(registerUrl);
    }

}
