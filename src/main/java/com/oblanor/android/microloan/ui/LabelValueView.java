/*
 * A read-only counterpart of LabelEditTextView: a label and a value TextView inflated from
 * layout_label_value. When it is created from XML, the LabelValueView styleable sets the value
 * text, the label text, the visibility of the label and divider, and the minimum label width. The
 * setters change text and colours afterwards. No getter for the value is provided.
 */
package com.oblanor.android.microloan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanor.android.microloan.R;

/**
 * 重用控件：TextView 前面加一个 Label
 */
public class LabelValueView extends RelativeLayout {

    private TextView label;
    private TextView value;
    private View divider;

    public LabelValueView(Context context) {
        super(context);
        initView(context, null);
    }

    public LabelValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LabelValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_label_value, this);
        this.label = (TextView) findViewById(R.id.tv_label);
        this.value = (TextView) findViewById(R.id.tv_value);
        this.divider = findViewById(R.id.v_divider);

        if (attrs != null) {
            // The hint and the input type are not read by this view.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelValueView);
            // getString returns null for an absent attribute, and setText shows null as empty
            // text.
            value.setText(ta.getString(R.styleable.LabelValueView_lv1_value));
            label.setText(ta.getString(R.styleable.LabelValueView_lv0_label));
            // One showLabel flag, true by default, hides or shows the label and the divider
            // together.
            label.setVisibility(ta.getBoolean(R.styleable.LabelValueView_lv4_showLabel, true)? VISIBLE: GONE);
            divider.setVisibility(ta.getBoolean(R.styleable.LabelValueView_lv4_showLabel, true)? VISIBLE: GONE);
            // Applied only when a positive size is given; 0 means the attribute was absent.
            int width = ta.getDimensionPixelSize(R.styleable.LabelValueView_lv3_labelWidth, 0);
            if (width > 0) {
                label.setMinWidth(width);
            }
            // Recycled after the last attribute read.
            ta.recycle();
        }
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
     * res is a string resource id, resolved by TextView.setText.
     */
    public void setValue(int res) {
        value.setText(res);
    }

    public void setValue(CharSequence text) {
        value.setText(text);
    }

    public void setValueColor(int color) {
        value.setTextColor(color);
    }
}
