/*
 * Builds the app's recurring dialogs from LoadingDialog, ConfirmDialog and CustomAlertDialog: the
 * loading and download spinners, the network error notice, the upgrade prompt, the locked-info
 * notice, the repayment hotline and the help for a missing SMS code. Each show method displays its
 * dialog at once, while createDownloadingDialog returns one for the caller to show. The button
 * handlers here dismiss their dialog before they act.
 */
package com.oblanor.android.microloan.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.dialog.ConfirmDialog;
import com.oblanor.android.microloan.dialog.CustomAlertDialog;
import com.oblanor.android.microloan.dialog.LoadingDialog;
import com.oblanor.android.microloan.model.ApiResult;

/**
 * The app's standard dialogs.
 */
public class DialogUtils {

    /**
     * Shown at once; the caller dismisses it.
     */
    public static LoadingDialog showLoadingDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * Not shown yet. Nothing dismisses it when the download ends, so Back closes it.
     */
    public static Dialog createDownloadingDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage("正在下载…");
        dialog.setCancelable(true);
        return dialog;
    }

    public static void showNetworkErrorDialog(Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("网络不可用");
        dialog.setMessage("请检查网络设置后再试");
        dialog.show();
    }

    /**
     * A forced update has only the upgrade button; otherwise the user may choose later. Upgrading
     * starts the download of result's url.
     */
    public static void showUpdateDialog(final Activity activity, final ApiResult result) {
        // Both branches share this one listener, so a forced and an optional update start the same
        // download of result's url. The dialog is closed before the download opens.
        DialogInterface.OnClickListener upgrade = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DownloadHelper.openDownloadUrl(activity, result.getUrl());
            }
        };
        // The forced branch uses a ConfirmDialog with a single button, so the dialog gives no way
        // to postpone the upgrade.
        if (result.isForced()) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setTitle("发现新版本");
            dialog.setMessage(result.getMemo());
            dialog.setConfirmButton(R.string.upgrade_now, upgrade);
            dialog.show();
        } else {
            CustomAlertDialog dialog = new CustomAlertDialog(activity);
            dialog.setTitle("发现新版本");
            dialog.setMessage(result.getMemo());
            dialog.setPositiveButton(R.string.upgrade_now, upgrade);
            // The later button has no listener here, so choosing it starts no download.
            dialog.setNegativeButton(R.string.upgrade_later, null);
            dialog.show();
        }
    }

    public static void showUserInfoLockedDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage("您有申请正在进行中，暂时不能修改资料");
        dialog.show();
    }

    /**
     * "拨打" opens the dialer with the hotline number; the user places the call.
     */
    public static void showRepayHotLineDialog(final Activity activity) {
        // The hotline is shown as written in the resource, and only its digits are dialled.
        final String hotLine = activity.getString(R.string.repay_hotline);
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("还款客服");
        dialog.setMessage(hotLine);
        dialog.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ACTION_DIAL only fills in the dialer, so no call permission is needed. Every
                // non-digit is dropped, so "400-123 4567" is dialled as "4001234567", and a
                // leading "+" is lost as well.
                activity.startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + hotLine.replaceAll("[^0-9]", ""))));
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * Unlike the other dialogs, its title, message and button text all come from string resources.
     */
    public static void showUnreceivedCodeDialog(Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(activity.getString(R.string.dialog_verify_title));
        dialog.setMessage(activity.getString(R.string.dialog_verify_message));
        dialog.setConfirmText(R.string.dialog_verify_confirm);
        dialog.show();
    }
}
