/*
 * Robolectric tests that build each custom view from an attribute set given as strings, as
 * inflation from XML would, and then read the result back through the child views found by id. The
 * three label-style tests each check one view type; the last test checks only that a RoundView can
 * be drawn with a max of 0.
 */
package com.oblanor.android.microloan.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.oblanor.android.microloan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The label views read their XML attributes by index; the ring view draws.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelViewsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own started
     * Activity to use as the views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void labelEditTextReadsLabelValueHintWidthAndInputType() {
        // "90px" is in raw pixels, so it converts to exactly 90 whatever the screen density, which
        // lets the min-width check compare against 90.
        LabelEditTextView view = new LabelEditTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lv0_label, "手机号")
                .addAttribute(R.attr.lv1_value, "138")
                .addAttribute(R.attr.lv2_hint, "请输入")
                .addAttribute(R.attr.lv3_labelWidth, "90px")
                .addAttribute(R.attr.lv5_inputType, "number")
                .build());
        TextView label = (TextView) view.findViewById(R.id.tv_label);
        assertEquals("手机号", label.getText().toString());
        assertEquals(90, label.getMinWidth());
        assertEquals("138", view.getValue());
        assertEquals("请输入", view.getEditText().getHint().toString());
        // assertEquals compares the whole int, so the "number" value must give the number class
        // with no variation flags added.
        assertEquals(InputType.TYPE_CLASS_NUMBER, view.getEditText().getInputType());
        // No showLabel attribute is given here, so this checks that the divider is shown by
        // default.
        assertEquals(View.VISIBLE, view.findViewById(R.id.v_divider).getVisibility());
    }

    @Test
    public void labelValueHidesLabelAndDivider() {
        LabelValueView view = new LabelValueView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lv1_value, "张三")
                .addAttribute(R.attr.lv4_showLabel, "false")
                .build());
        assertEquals("张三", ((TextView) view.findViewById(R.id.tv_value)).getText().toString());
        // GONE rather than INVISIBLE: with showLabel false, the label and divider take no space in
        // the layout.
        assertEquals(View.GONE, view.findViewById(R.id.tv_label).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.v_divider).getVisibility());
    }

    @Test
    public void itemViewReadsNameDescribeAndHidesArrow() {
        LayoutItemView view = new LayoutItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.li0_name, "学历")
                .addAttribute(R.attr.li1_describe, "请选择")
                .addAttribute(R.attr.li3_arrowVisible, "false")
                .build());
        assertEquals("学历", ((TextView) view.findViewById(R.id.text_item_name)).getText().toString());
        assertEquals("请选择", view.getTextDescribe().getText().toString());
        assertEquals(View.VISIBLE, view.getTextDescribe().getVisibility());
        // INVISIBLE, not GONE: a hidden arrow still keeps its space in the row.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.img_arrow_right).getVisibility());
    }

    @Test
    public void roundViewWithMaxZeroDraws() {
        RoundView view = new RoundView(activity);
        view.setMax(0);
        // The view gets a real 200x200 size before drawing, matching the bitmap behind the canvas.
        view.layout(0, 0, 200, 200);
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }
}
