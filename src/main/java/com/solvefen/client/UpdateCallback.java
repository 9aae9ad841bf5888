/*
 * Receives each outcome of an update check: a plain message, a one-button update dialog, a confirm
 * dialog with a cancel choice, no update, or a network error.
 */
package com.solvefen.client;

import android.content.DialogInterface;

/**
 * 用于监听UpgradeChecker的回调接口
 * 
 */
public interface UpdateCallback
{
    /**
     * 显示一条消息
     */
    public void showMessage(final String msg);

    public void showUpdateDialog(final String title, final String message,
            final DialogInterface.OnClickListener listener);

    public void showConfirmDialog(final String title,
            final String message,
            final DialogInterface.OnClickListener okListener,
            final DialogInterface.OnClickListener cancelListener);

    public void onNoUpdate(final String msg, final boolean quietCheck);

    public void onNetworkError(final String msg, final boolean quietCheck);
}
