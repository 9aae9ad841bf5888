/*
 * Compound view that inflates a text and a right-hand image into itself. It sets the text and the
 * image's visibility from TextImgView XML attributes and lets code change both later.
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

public class TextImgView extends FrameLayout {

    private Context context;
    private TextView textView;
    private ImageView imgRight;

    public TextImgView(Context context) {
        this(context, null);
    }

    public TextImgView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TextImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Because the layout is attached to this frame, the returned view is the frame itself and
        // the lookups find the inflated children.
        View view= LayoutInflater.from(context).inflate(R.layout.layout_text_img, this);
        textView= (TextView) view.findViewById(R.id.text_view);
        imgRight= (ImageView) view.findViewById(R.id.img_right);
        // When built from code with null attrs, the text stays as the layout defines it and the
        // image is not hidden.
        if (attrs!=null){
            TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.TextImgView);
            textView.setText(typedArray.getString(R.styleable.TextImgView_ti0_text));
            // Defaults to visible; false uses INVISIBLE, so the image's space is kept.
            boolean isVisible=typedArray.getBoolean(R.styleable.TextImgView_ti1_imgVisible,true);
            if (isVisible){
                imgRight.setVisibility(VISIBLE);
            }else {
                imgRight.setVisibility(INVISIBLE);
            }
            // Recycled only after both reads.
            typedArray.recycle();

        }

    }

    /**
     * VISIBLE shows and INVISIBLE hides but keeps space; every other value uses GONE.
     */
    public void setImgRightVisibility(int visibility){
        if (visibility==VISIBLE){
            imgRight.setVisibility(VISIBLE);
        }else if (visibility==INVISIBLE){
            imgRight.setVisibility(INVISIBLE);
        }else {
            imgRight.setVisibility(GONE);
        }
    }

    /**
     * Replaces any text set from XML.
     */
    public void setTextView(CharSequence text) {
        textView.setText(text);
    }
}
