/*
 * Connects a WebView's page-load progress to a ProgressBar and passes the page's file-input
 * requests to a FileChooserListener, which decides how files are picked and answers the WebView's
 * callback. The WebView calls both overrides itself once this client is set on it.
 */
package com.oblanor.android.microloan;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Drives the page's progress bar and hands the page's file chooser to the listener.
 */
public class FileChooserChromeClient extends WebChromeClient {

    private final ProgressBar progressBar;
    private final FileChooserListener listener;

    public FileChooserChromeClient(Context context, ProgressBar progressBar, FileChooserListener listener) {
        this.progressBar = progressBar;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // At 100 the bar is hidden instead of being shown full, so a finished page leaves no bar
        // behind.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The listener's answer goes straight back to the WebView: true means the listener now
        // owns filePathCallback and must call it, even with null, before another chooser can open.
        return listener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    public interface FileChooserListener {
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);
    }
}
