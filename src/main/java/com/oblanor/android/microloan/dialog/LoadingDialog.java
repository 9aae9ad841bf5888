/*
 * A non-cancelable dialog that shows a rotating image and a message line, using the loading_dialog
 * style. The animation starts in the constructor, and setMessage changes the text while the dialog
 * is showing.
 */
package com.oblanor.android.microloan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanor.android.microloan.R;

public class LoadingDialog extends Dialog implements DialogInterface {
    private ImageView image;
    private TextView message;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);

        // Inflated without a parent and attached below with setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        image = (ImageView) view.findViewById(R.id.img);
        message = (TextView) view.findViewById(R.id.message);

        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // The animation starts in the constructor, before the dialog is shown.
        image.startAnimation(rotate);

        setContentView(view);
        // The back key cannot close the dialog, so the caller must dismiss it when the work
        // finishes.
        setCancelable(false);
    }

    public void setMessage(String text) {
        message.setText(text);
    }
}
