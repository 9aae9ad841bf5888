/*
 * A compound view pairing a label TextView with an editable EditText, inflated from
 * layout_label_edittext. When it is created from XML, the LabelValueView styleable supplies the
 * initial value, label, hint, label visibility, minimum label width and input type. The setters
 * change text, colours and enabled state afterwards, and getValue reads the current input.
 */
package com.oblanor.android.microloan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanor.android.microloan.R;

/**
 * 重用控件：EditText 前面加一个 Label
 */
public class LabelEditTextView extends RelativeLayout {

    private TextView label;
    private EditText valueEdit;
    private View divider;

    public LabelEditTextView(Context context) {
        super(context);
        // No attrs, so the label, hint and input type keep whatever the layout file sets.
        initView(context, null);
    }

    public LabelEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LabelEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_label_edittext, this);
        this.label = (TextView) findViewById(R.id.tv_label);
        this.valueEdit = (EditText) findViewById(R.id.et_value);
        this.divider = findViewById(R.id.v_divider);

        if (attrs != null) {
            // Shares its styleable with LabelValueView and LabelSpinnerView, so the same attribute
            // names configure all three.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelValueView);
            valueEdit.setText(ta.getString(R.styleable.LabelValueView_lv1_value));
            label.setText(ta.getString(R.styleable.LabelValueView_lv0_label));
            // A single showLabel flag, true by default, hides or shows both the label and the
            // divider.
            label.setVisibility(ta.getBoolean(R.styleable.LabelValueView_lv4_showLabel, true) ? VISIBLE : GONE);
            divider.setVisibility(ta.getBoolean(R.styleable.LabelValueView_lv4_showLabel, true) ? VISIBLE : GONE);
            valueEdit.setHint(ta.getString(R.styleable.LabelValueView_lv2_hint));
            // The default 0 means the label's minimum width is set only when the attribute gives a
            // positive size.
            int width = ta.getDimensionPixelSize(R.styleable.LabelValueView_lv3_labelWidth, 0);
            if (width > 0) {
                label.setMinWidth(width);
            }
            // The attribute is read as InputType flags and defaults to plain text when absent.
            valueEdit.setInputType(ta.getInt(R.styleable.LabelValueView_lv5_inputType, InputType.TYPE_CLASS_TEXT));
            // Recycled after the last read; the TypedArray must not be used after this.
            ta.recycle();
        }
    }

    public EditText getEditText() {
        return valueEdit;
    }

    public String getValue() {
        return valueEdit.getText().toString();
    }

    /**
     * Only the EditText is enabled or disabled; the label's look is unchanged.
     */
    public void setEditTextEnable(boolean enable) {
        valueEdit.setEnabled(enable);
    }

    public void setLabel(int res) {
        label.setText(res);
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
    }

    public void setLabelColor(int color) {
        label.setTextColor(color);
    }

    /**
     * res is a string resource id; an unknown id makes setText throw Resources.NotFoundException.
     */
    public void setValue(int res) {
        valueEdit.setText(res);
    }

    public void setValue(CharSequence text) {
        valueEdit.setText(text);
    }

    public void setValueColor(int color) {
        valueEdit.setTextColor(color);
    }
}
