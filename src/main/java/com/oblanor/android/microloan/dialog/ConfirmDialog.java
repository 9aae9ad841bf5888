/*
 * A single-button modal dialog built from a custom layout. The constructor inflates the layout,
 * hides the optional image and title, and wires the confirm button. The setters fill in the
 * message, image, title and button text before the dialog is shown. Because back presses and
 * outside touches are blocked, the confirm button is the only way out, and it closes the dialog
 * itself only when no listener has been set.
 */
package com.oblanor.android.microloan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanor.android.microloan.R;

public class ConfirmDialog extends Dialog implements DialogInterface {
    /**
     * When set, this listener takes over the confirm tap entirely, including any dismissal.
     */
    private DialogInterface.OnClickListener confirmListener;
    private TextView message;
    private TextView confirmButton;
    private ImageView messageImage;
    private TextView title;
    private View titleLine;

    public ConfirmDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);

        setContentView(R.layout.dialog_confirm);
        // Together with setCancelable(false), this blocks both outside touches and the back key,
        // so only the confirm button can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        message = (TextView) findViewById(R.id.message);
        messageImage = (ImageView) findViewById(R.id.message_img);
        // Hidden until setImage is called.
        messageImage.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        titleLine = findViewById(R.id.title_line);
        title.setVisibility(View.GONE);
        titleLine.setVisibility(View.GONE);
        confirmButton = (TextView) findViewById(R.id.confirm);
        // Captured so the anonymous click listener can pass the dialog, not itself, to the
        // callback.
        final DialogInterface dLog = this;
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // Reported as BUTTON_NEUTRAL. The dialog stays open unless the listener calls
                    // dismiss.
                    confirmListener.onClick(dLog, DialogInterface.BUTTON_NEUTRAL);
                } else {
                    dLog.dismiss();
                }
            }
        });
    }

    public void setImage(int resId) {
        messageImage.setVisibility(View.VISIBLE);
        messageImage.setImageResource(resId);
    }

    /**
     * Passing a null listener restores the default of dismissing on tap.
     */
    public void setConfirmButton(int resid, DialogInterface.OnClickListener listener) {
        confirmButton.setText(resid);
        confirmListener = listener;
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
        // Spannable text gets LinkMovementMethod so its links respond to taps. Plain text leaves
        // any earlier movement method in place.
        if (text instanceof Spannable) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setConfirmText(int textId) {
        confirmButton.setText(textId);
    }

    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty hides the title and its divider line together.
        if (TextUtils.isEmpty(title)) {
            this.title.setVisibility(View.GONE);
            titleLine.setVisibility(View.GONE);
        } else {
            this.title.setVisibility(View.VISIBLE);
            titleLine.setVisibility(View.VISIBLE);
            this.title.setText(title);
        }
    }
}
