/*
 * Shows the platform's clear icon as the right compound drawable only while the field is focused,
 * enabled and non-empty. Lifting a tap over that icon empties the field. updateClearIcon is the
 * one place the icon is set, and it reruns on every text, focus and enabled change.
 */
package com.oblanor.android.microloan.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear (×) icon on the right while it has focus and text; tapping the icon
 * empties the field.
 */
public class ClearableEditText extends EditText implements TextWatcher {

    private Drawable clearIcon;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon becomes a square the size of the text in pixels, e.g. 28 px for 14sp at density
        // 2 and font scale 1.
        int size = (int) getTextSize();
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        // Sets the starting state: a field created unfocused starts with no icon, whatever its
        // text.
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean show = isFocused() && isEnabled() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Left, top and bottom drawables set elsewhere are kept; only the right one is replaced.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // If setEnabled runs before the constructor has assigned clearIcon, the update is skipped;
        // the constructor's own updateClearIcon call sets the icon afterwards.
        if (clearIcon != null) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lift counts, and only while the icon shows. The hit zone is the icon's width plus
        // right padding, measured from the right edge: width 300, padding 20 and icon 28 give x ≥
        // 252.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // Emptying the text triggers afterTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including a programmatic setText.
        updateClearIcon();
    }
}
