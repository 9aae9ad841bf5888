package com.oblanor.android.microloan;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a bank card number in groups of four digits: "6222 0212 3456 7890". The spaces are only
 * for display; callers remove them before sending.
 */
public class CardNumberTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatting;

    public CardNumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /**
     * Whether a space goes before the digit at this index (0-based).
     */
    protected boolean spaceBefore(int index) {
        return index % 4 == 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && spaceBefore(i)) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            editText.setSelection(s.length());
        }
    }
}
