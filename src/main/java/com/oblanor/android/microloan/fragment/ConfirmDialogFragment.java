package com.oblanor.android.microloan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.j;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Two-mode dialog selected by the type argument. Type "0" is a confirm dialog whose OK and cancel
 * buttons call the host's DialogListener. Type "1" is an alert with a single button.
 */
public class ConfirmDialogFragment extends j {

    private String message;
    private String okTitle;
    private String cancelTitle;
    private String title;
    private DialogListener listener;

    public static ConfirmDialogFragment newConfirmDialog(String message, String okTitle, String cancelTitle) {
        ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("okTitle", okTitle);
        args.putString("cancelTitle", cancelTitle);
        // The type is stored as a string and is read back by comparing it with "1".
        args.putString("type", "0");
        newFragment.g(args);
        return newFragment;
    }

    public static ConfirmDialogFragment newAlertDialog(String message, String okTitle, String cancelTitle) {
        ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("okTitle", okTitle);
        args.putString("cancelTitle", cancelTitle);
        args.putString("type", "1");
        newFragment.g(args);
        return newFragment;
    }


    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            // The host must implement DialogListener. The reference is dropped again in d().
            listener = (DialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (null != i()) {
            Log.d("MyDialogFragment", i().getString("type"));
            // Both factory methods always put type into the bundle, so only fragments built
            // through them have it.
            if (i().getString("type").equals("1")) {
                // alert dialog: the arguments are shifted to title, message and button text
                title = i().getString("message");
                message = i().getString("okTitle");
                okTitle = i().getString("cancelTitle");
            } else {
                message = i().getString("message");
                okTitle = i().getString("okTitle");
                cancelTitle = i().getString("cancelTitle");
            }
        }
    }

    @Override
    public android.app.Dialog c(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(j());

        if (i().getString("type").equals("1")) {
            // The empty handler means this button only closes the dialog.
            builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setTitle(title);
            builder.setMessage(message);
        } else {
            builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    listener.initToolbar();
                }
            }).setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    listener.onCancel();
                }
            });
            // In confirm mode, the message goes into a centred 20sp custom title and no body
            // message is set.
            TextView textView = new TextView(j());
            textView.setText(message);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20f);
            builder.setCustomTitle(textView);
        }
        return builder.create();
    }

    @Override
    public void d() {
        super.d();
        listener = null;
    }


    public interface DialogListener {
        void initToolbar();
        void onCancel();
    }
}
