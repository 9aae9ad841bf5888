/*
 * Checks FieldValidator's rules by name. check() watches a fresh EditText with one rule, sets its
 * text and returns the last result that the listener stored. It relies on the listener firing
 * synchronously during setText. If it never fired, result[0] would stay null and unboxing would
 * throw. watchAll reports a single combined result for several fields.
 */
package com.oblanor.android.microloan.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The input rules the forms' Next buttons follow, by rule name.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldValidatorTest {

    /**
     * A one-element array lets the anonymous listener write the result. Boolean leaves it null
     * until the first callback.
     */
    private final Boolean[] result = new Boolean[1];

    private boolean check(String rule, String input) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        FieldValidator.watch(new FillCheckListener() {
            @Override
            public void onCheckResult(boolean ok) {
                result[0] = ok;
            }
        }, field, rule);
        field.setText(input);
        return result[0];
    }

    @Test
    public void phoneRuleIgnoresDisplaySpacesAndNeedsMobileNumber() {
        // Spaces are dropped before checking. The second number fails on its leading 2, and the
        // third has only 10 digits.
        assertEquals(true, check("verify_phone", "138 1234 5678"));
        assertEquals(false, check("verify_phone", "238 1234 5678"));
        assertEquals(false, check("verify_phone", "138 1234 567"));
    }

    @Test
    public void identityRuleNeeds17DigitsAndADigitOrX() {
        // Passes with 17 digits followed by a digit or X. Sixteen digits plus one, or trailing
        // letters, fail.
        assertEquals(true, check("identity_id", "11010119900101123X"));
        assertEquals(true, check("identity_id", "110101199001011234"));
        assertEquals(false, check("identity_id", "11010119900101123"));
        assertEquals(false, check("identity_id", "1101011990010112AB"));
    }

    @Test
    public void pickerPlaceholderIsNotAChoice() {
        // The rule name is the placeholder text itself. Both the placeholder and empty text fail,
        // and any other choice passes.
        assertEquals(false, check("请选择", "请选择"));
        assertEquals(false, check("请选择", ""));
        assertEquals(true, check("请选择", "本科"));
    }

    @Test
    public void textAndCodeRules() {
        // Whitespace-only text fails the plain string rule.
        assertEquals(false, check("string", "   "));
        // string_5 counts characters: four fail and five pass.
        assertEquals(false, check("string_5", "长安街1"));
        assertEquals(true, check("string_5", "长安街1号"));
        assertEquals(true, check("verify_6digits", "123456"));
        assertEquals(false, check("verify_6digits", "12345a"));
        assertEquals(false, check("verify_num", "12a"));
        // verify_length fails on whitespace only and passes with one character.
        assertEquals(false, check("verify_length", "  "));
        assertEquals(true, check("verify_length", "a"));
    }

    @Test
    public void oneFailingFieldFailsTheForm() {
        EditText name = new EditText(RuntimeEnvironment.getApplication());
        TextView education = new TextView(RuntimeEnvironment.getApplication());
        // The picker starts at its placeholder, so the form fails until it changes.
        education.setText("请选择");
        FieldValidator.watchAll(new FillCheckListener() {
            @Override
            public void onCheckResult(boolean ok) {
                result[0] = ok;
            }
        }, new TextView[]{name, education}, new String[]{"string", "请选择"});
        name.setText("张三");
        // The valid name alone is not enough, because the picker still holds its placeholder.
        assertEquals(false, result[0]);
        education.setText("本科");
        // A change to either field re-reports the combined result, which is true once both rules
        // pass.
        assertEquals(true, result[0]);
    }
}
