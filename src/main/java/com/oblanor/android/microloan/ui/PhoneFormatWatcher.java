/*
 * Formats a mobile-number field through the card-number watcher, overriding only where spaces go.
 */
package com.oblanor.android.microloan.ui;

import android.widget.EditText;

import com.oblanor.android.microloan.CardNumberTextWatcher;

/**
 * Shows a mobile number as 3-4-4: "138 1234 5678".
 */
public class PhoneFormatWatcher extends CardNumberTextWatcher {

    public PhoneFormatWatcher(EditText editText) {
        super(editText);
    }

    /**
     * Spaces before positions 3 and 7 split eleven digits into groups of three, four and four.
     */
    @Override
    protected boolean spaceBefore(int index) {
        return index == 3 || index == 7;
    }
}
