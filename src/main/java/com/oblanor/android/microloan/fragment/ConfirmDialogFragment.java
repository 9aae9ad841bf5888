/*
 * Builds either a two-button confirm dialog or a one-button alert from arguments stored in a
 * Bundle, so the framework can restore them when it re-creates the fragment. A factory writes the
 * strings plus a type flag, "0" for confirm and "1" for alert; onCreate copies them into fields
 * according to that flag, and onCreateDialog reads the flag again to choose the dialog's layout.
 * Only the confirm dialog reports clicks, through the host's DialogListener, which onAttach takes
 * from the host activity.
 */
package com.oblanor.android.microloan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmDialogFragment extends DialogFragment {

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
        args.putString("type", "0");
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Reuses the confirm keys: the title is stored under "message", the message under "okTitle"
     * and the button text under "cancelTitle", and the "1" flag tells onCreate to map them back.
     */
    public static ConfirmDialogFragment newAlertDialog(String title, String message, String buttonText) {
        ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", title);
        args.putString("okTitle", message);
        args.putString("cancelTitle", buttonText);
        args.putString("type", "1");
        newFragment.setArguments(args);
        return newFragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement DialogListener. The reference is dropped again in onDetach().
            listener = (DialogListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement DialogListener fails here, so listener is non-null
            // from a successful attach until onDetach.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            Log.d("MyDialogFragment", getArguments().getString("type"));
            if (getArguments().getString("type").equals("1")) {
                // alert dialog: the arguments are shifted to title, message and button text
                title = getArguments().getString("message");
                message = getArguments().getString("okTitle");
                okTitle = getArguments().getString("cancelTitle");
            } else {
                message = getArguments().getString("message");
                okTitle = getArguments().getString("okTitle");
                cancelTitle = getArguments().getString("cancelTitle");
            }
        }
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (getArguments().getString("type").equals("1")) {
            // The listener body is empty: an AlertDialog button still dismisses the dialog on
            // click, and no DialogListener method is called.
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
                    listener.onOk();
                }
            }).setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    listener.onCancel();
                }
            });
            // The message is shown as a centred 20sp custom title instead of a body message, so
            // the confirm dialog sets no title or message of its own.
            TextView textView = new TextView(getActivity());
            textView.setText(message);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20f);
            builder.setCustomTitle(textView);
        }
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Callbacks for the confirm dialog only: onOk comes from the positive button, onCancel from
     * the negative button.
     */
    public interface DialogListener {
        void onOk();
        void onCancel();
    }
}
