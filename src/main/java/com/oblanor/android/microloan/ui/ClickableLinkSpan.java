package com.oblanor.android.microloan.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable span without the link colour and underline, so the colour span set beside it shows.
 */
public abstract class ClickableLinkSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
