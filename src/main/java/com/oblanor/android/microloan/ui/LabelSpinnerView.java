/*
 * A compound view pairing a label with a Spinner, inflated from layout_label_spinner. From XML it
 * takes the label text and minimum label width. The items shown and the selection handling come
 * from the adapter and listener passed through setAdapter and setOnItemSelectedListener, or set on
 * the spinner returned by getSpinner.
 */
package com.oblanor.android.microloan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.oblanor.android.microloan.R;

/**
 * 重用控件：Spinner 前面加一个 Label
 */
public class LabelSpinnerView extends RelativeLayout {

    private TextView label;
    private Spinner spinner;

    public LabelSpinnerView(Context context) {
        super(context);
        // Without attrs, the label shows whatever the layout file sets until setLabel is called.
        initView(context, null);
    }

    public LabelSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LabelSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_label_spinner, this);
        this.label = (TextView) findViewById(R.id.tv_label);
        this.spinner = (Spinner) findViewById(R.id.spinner);

        if (attrs != null) {
            // This uses the LabelValueView styleable but reads only the label and the label min
            // width. Other attributes set in XML have no effect here.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelValueView);
            label.setText(ta.getString(R.styleable.LabelValueView_lv0_label));
            // A zero default leaves the layout's minimum width in place unless a positive size is
            // given.
            int width = ta.getDimensionPixelSize(R.styleable.LabelValueView_lv3_labelWidth, 0);
            if (width > 0) {
                label.setMinWidth(width);
            }
            // Recycled once both attributes have been read.
            ta.recycle();
        }
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // Passed straight to the Spinner; nothing is shown until an adapter is set.
        spinner.setAdapter(adapter);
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

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        // A Spinner holds a single such listener, so each call replaces the previous one.
        spinner.setOnItemSelectedListener(l);
    }
}
