/*
 * A modal dialog with a title, a message and positive and negative buttons, built from a custom
 * layout and not cancelable by back presses or outside touches. The constructor starts with the
 * title and divider hidden and wires both buttons to listeners that the setters fill in. The
 * negative button dismisses the dialog when it has no listener. The positive button does nothing
 * without one, so the listeners decide when the dialog closes.
 */
package com.oblanor.android.microloan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblanor.android.microloan.R;

/**
 * 跟AlertDialog相同
 */
public class CustomAlertDialog extends Dialog implements DialogInterface {

    private TextView title;
    private TextView message;
    private TextView positiveButton;
    private TextView negativeButton;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * The divider under the title, always shown or hidden together with the title.
     */
    private View titleLine;

    public CustomAlertDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);

        setContentView(R.layout.dialog_alert);
        setCanceledOnTouchOutside(false);
        // With setCanceledOnTouchOutside(false), the dialog can be closed only through the buttons
        // or an explicit dismiss.
        setCancelable(false);

        title = (TextView) findViewById(R.id.title);
        titleLine = findViewById(R.id.title_line);
        title.setVisibility(View.GONE);
        titleLine.setVisibility(View.GONE);
        message = (TextView) findViewById(R.id.message);
        // Captured so the anonymous click listeners pass the dialog, not themselves, to the
        // callbacks.
        final DialogInterface dLog = this;

        negativeButton = (TextView) findViewById(R.id.negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(dLog, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    // Without a negative listener, the negative button falls back to closing the
                    // dialog.
                    dLog.dismiss();
                }
            }
        });

        positiveButton = (TextView) findViewById(R.id.positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no fallback here: with no positive listener, a tap leaves the dialog
                // open and does nothing.
                if (positiveListener != null) {
                    // The listener must call dismiss itself if the dialog should close.
                    positiveListener.onClick(dLog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    public void setMessage(int resid) {
        message.setText(resid);
    }

    /**
     * Each button setter replaces both the text and the listener; a null listener brings back that
     * button's default behaviour.
     */
    public void setPositiveButton(int resid, DialogInterface.OnClickListener listener) {
        positiveButton.setText(resid);
        positiveListener = listener;
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveButton.setText(text);
        positiveListener = listener;
    }

    public void setNegativeButton(int resid, DialogInterface.OnClickListener listener) {
        negativeButton.setText(resid);
        negativeListener = listener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeButton.setText(text);
        negativeListener = listener;
    }

    @Override
    public void setTitle(int resId) {
        // This overload always shows the title and divider, even for an empty string resource,
        // unlike the CharSequence overload below.
        title.setText(resId);
        titleLine.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty text hides the title and divider; any other text shows both.
        if (TextUtils.isEmpty(title)) {
            this.title.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            this.title.setText(title);
            titleLine.setVisibility(View.VISIBLE);
            this.title.setVisibility(View.VISIBLE);
        }
    }
}
