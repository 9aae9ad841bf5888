/*
 * Shares one TextWatcher among a group of TextViews, so an edit in any of them re-checks every
 * field and reports a single combined result to a FillCheckListener. Each field is paired by index
 * with a rule name. watch and watchAll build the validator and attach it, and nothing is reported
 * until the first edit.
 */
package com.oblanor.android.microloan.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.oblanor.android.microloan.Util.AmountUtil;

public class FieldValidator implements TextWatcher {

    private FillCheckListener listener;
    private FieldRule[] rules;

    /**
     * views and validators are paired by index. A validators array shorter than views throws
     * ArrayIndexOutOfBoundsException here.
     */
    private FieldValidator(FillCheckListener listener, TextView[] views, String[] validators) {
        rules = new FieldRule[views.length];
        for (int i = 0; i < views.length; i++) {
            FieldRule rule = new FieldRule(views[i], validators[i]);
            rules[i] = rule;
        }
        this.listener = listener;
    }

    public static void watch(FillCheckListener fillCheckListener, TextView textView, String validator) {
        watchAll(fillCheckListener, new TextView[]{textView}, new String[]{validator});
    }

    public static void watchAll(FillCheckListener fillCheckListener, TextView[] textViews, String[] validators) {
        FieldValidator fieldValidator = new FieldValidator(fillCheckListener, textViews, validators);
        for (TextView textView : textViews) {
            textView.addTextChangedListener(fieldValidator);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit in any watched view and stops at the first failing rule. It calls the
     * listener each time, even when the result has not changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        boolean result = true;
        for (int i = 0; i < rules.length; i++) {
            if (!rules[i].isValid()) {
                result = false;
                break;
            }
        }
        listener.onCheckResult(result);
    }

    private class FieldRule {
        /**
         * Only read for the "verify_length" rule.
         */
        private int minLength = 1;
        private TextView view;
        private String rule;

        FieldRule(TextView view, String rule) {
            this.view = view;
            this.rule = rule;
        }

        boolean isValid() {
            String input = view.getText().toString();
            // "verify_length" compares the trimmed length with minLength (1, so a blank field
            // fails); any other rule name goes to AmountUtil.validate.
            if("verify_length".equals(rule)) {
               return input.trim().length() >= minLength;
            } else {
                return AmountUtil.validate(rule, input);
            }
        }
    }
}
