/*
 * Compound row view that inflates its own layout and fills the name, description and arrow from
 * XML attributes; setters let code change the texts afterwards. Hidden parts use INVISIBLE rather
 * than GONE, so the row keeps its layout.
 */
package com.oblanor.android.microloan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanor.android.microloan.R;

/**
 * Row with item name, description and right arrow, inflated into this frame.
 */
public class LayoutItemView extends FrameLayout {

    private TextView textItemName;
    private TextView textDescribe;
    private ImageView imgArrowRight;

    public LayoutItemView(Context context) {
        this(context, null);
    }

    public LayoutItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LayoutItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // With this frame as root, the layout is attached and the returned view is the frame
        // itself, so the lookups below search the inflated children.
        View view= LayoutInflater.from(context).inflate(R.layout.layout_item_view, this);
        textItemName= (TextView) view.findViewById(R.id.text_item_name);
        textDescribe= (TextView) view.findViewById(R.id.text_describe);
        imgArrowRight= (ImageView) view.findViewById(R.id.img_arrow_right);
        // When built from code with null attrs, both texts stay as the layout defines them and
        // nothing is hidden here.
        if (attrs!=null){
            TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.LayoutItemView);
            textItemName.setText(typedArray.getString(R.styleable.LayoutItemView_li0_name));
            textDescribe.setText(typedArray.getString(R.styleable.LayoutItemView_li1_describe));

            // Missing attributes default to true, so the description and arrow show unless the XML
            // sets them to false.
            boolean textVisible=typedArray.getBoolean(R.styleable.LayoutItemView_li2_describeVisible,true);
            if (textVisible){
                textDescribe.setVisibility(VISIBLE);
            }else {
                textDescribe.setVisibility(INVISIBLE);
            }

            boolean imgVisible=typedArray.getBoolean(R.styleable.LayoutItemView_li3_arrowVisible,true);
            if (imgVisible){
                imgArrowRight.setVisibility(VISIBLE);
            }else {
                imgArrowRight.setVisibility(INVISIBLE);
            }

            // Must come after every read from the array; the values have already been copied into
            // the views.
            typedArray.recycle();
        }
    }

    /**
     * Returns the TextView itself, so callers can style it or read its text.
     */
    public TextView getTextDescribe() {
        return textDescribe;
    }

    public void setTextDescribe(CharSequence text) {
        textDescribe.setText(text);
    }

    public void setTextItemName(CharSequence text) {
        textItemName.setText(text);
    }

}
