/*
 * Base class for repayment screens. Pressing Back opens an abandon prompt instead of leaving, and
 * the screen closes only when that prompt is confirmed. A second prompt closes the screen the same
 * way through its negative button. Both exits set RESULT_OK and finish. One Toast per screen is
 * reused by showToast and cancelled in onPause.
 */
package com.oblanor.android.microloan.activity.repay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.dialog.CustomAlertDialog;

/**
 * Description:还款页面基类
 */
public abstract class RepayBaseActivity extends BaseActivity {

    /**
     * Created in onCreate, so it is null before super.onCreate has run in a subclass.
     */
    protected Handler handler;
    protected Toast toast;

    /**
     * 设置Toast，以防多次弹出
     *
     * @param msg      提示信息
     * @param duration Toast的显示时长
     */
    public void showToast(String msg, int duration) {
        // The toast is built only once. Later calls just change its text, so quick messages
        // replace each other instead of queueing. The duration and centred gravity from the first
        // call also apply to later calls.
        if (toast == null) {
            toast = Toast.makeText(this, msg, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * 弹出放弃交易的确认框
     */
    public void showAbandonDialog() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setMessage("是否放弃本次交易?");
        dialog.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This dialog parameter shadows the local one and is the dialog that was clicked.
                // Dismissing is skipped once the activity is already finishing.
                if (!isFinishing() && dialog != null) {
                    dialog.dismiss();
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        dialog.show();
    }

    public void showLatencyDialog() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setMessage(R.string.sms_code_latency_tip_tittle);
        dialog.setPositiveButton(R.string.bt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isFinishing() && dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton(R.string.bt_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isFinishing() && dialog != null) {
                    dialog.dismiss();
                }
                // Only the negative button leaves the screen here, with the same RESULT_OK that
                // abandoning gives.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes Back, so the system does not finish the activity. Every
                // other key keeps the default handling.
                showAbandonDialog();
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (toast != null) {
            toast.cancel();
        }
    }
}
