/*
 * A dialog fragment that shows an image captcha for a phone number and collects a four-character
 * code. The phone comes from the "phone" argument read in onCreate. onViewCreated binds the views,
 * limits input to four upper-case characters, and loads the first image once the image view has
 * been laid out. Tapping the image loads a new image and clears the input. Confirm is enabled only
 * at exactly four characters and passes the code to the host activity when it implements
 * OnCodeConfirmListener; confirm does not dismiss the dialog, but cancel does.
 */
package com.oblanor.android.microloan.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.CaptchaLoader;

public class ImageCodeDialog extends DialogFragment {
    ImageView codeImage;
    EditText codeInput;
    Button confirmButton;
    Button cancelButton;

    /**
     * Set in onCreate and passed to CaptchaLoader on every refresh.
     */
    private String phone;

    /**
     * Runs once: it loads the first captcha after the image view's first layout pass, then
     * unregisters so later layout passes do not reload the image.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            refreshCode();
            codeImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    /**
     * Implemented by the host activity, which receives the confirmed code.
     */
    public interface OnCodeConfirmListener {
        public void onConfirm(String code);
    }

    public void refreshCode() {
        CaptchaLoader.loadCaptcha(codeImage, phone);
        // Clearing the input also fires the text watcher, which disables confirm because the
        // length drops to 0.
        codeInput.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are dropped; the window size is
        // set in onViewCreated instead.
        return inflater.inflate(R.layout.dialog_image_code, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments Bundle; phone is null if the "phone" key
        // is missing.
        phone = getArguments().getString("phone");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the dialog window span the full screen width, with height fitted to its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        codeInput = (EditText) view.findViewById(R.id.et_image_code);
        codeImage = (ImageView) view.findViewById(R.id.iv_image_code);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        // Typed letters are upper-cased and input stops at four characters, so typing "ab3d" gives
        // "AB3D" and a fifth character is rejected.
        codeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(4)});

        codeImage.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCode();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled at exactly four characters; deleting one character disables it again.
                confirmButton.setEnabled(s.length() == 4);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString();

                FragmentActivity parent = getActivity();
                // If the host activity does not implement the interface, the tap does nothing and
                // the dialog stays open.
                if (parent != null & parent instanceof OnCodeConfirmListener) {
                    ((OnCodeConfirmListener) parent).onConfirm(code);
                }
            }
        });
        // Starts disabled because the field starts empty and the watcher has not fired yet.
        confirmButton.setEnabled(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCodeDialog.this.dismiss();
            }
        });
    }
}
