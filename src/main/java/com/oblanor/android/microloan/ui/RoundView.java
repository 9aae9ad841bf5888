/*
 * Custom view that draws progress as a ring from an int progress and max. It draws a full
 * background circle, an arc sweeping progress/max of 360°, the progress divided by 100 as an
 * amount in the centre, and a fixed label beneath. Styling comes from RoundView XML attributes
 * read once in the constructor. setProgress clamps its value and schedules a redraw, while the
 * other setters only change fields used on the next draw.
 */
package com.oblanor.android.microloan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.oblanor.android.microloan.R;

/**
 * Ring with a background circle, a progress arc and an amount.
 */
public class RoundView extends View
{
    /**
     * Copies of the last onDraw values, only passed on to drawProgress.
     */
    private Canvas canvas;
    private int centerX;
    private int radius;

    /**
     * 进度的画笔对象
     */
    private Paint progressPaint = new Paint();
    private Paint labelPaint= new Paint();

    private int cricleColor;
    private int cricleProgressColor;
    private int textColor;
    private int labelColor;
    private float textSize;
    private float labelTextSize;

    private float roundWidth;
    private int max;
    private int progress;

    private boolean showText;
    private int textMode;

    public RoundView(Context context){
        this(context, null);
    }

    public RoundView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Attributes missing from XML fall back to a red ring, green progress and text, and a
        // black label. Text size, label size and ring width default to 15, 14 and 5 pixels, max to
        // 100, with text shown and text mode 0. progress starts at 0.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        /**
         * 几个属性信息的获取
         */
        cricleColor = typedArray.getColor(
                R.styleable.RoundView_rv0_roundColor, Color.RED);
        cricleProgressColor = typedArray.getColor(
                R.styleable.RoundView_rv1_progressColor, Color.GREEN);
        textColor = typedArray.getColor(R.styleable.RoundView_rv3_textColor,
                Color.GREEN);
        labelColor = typedArray.getColor(R.styleable.RoundView_rv4_labelColor,
                Color.BLACK);
        textSize = typedArray.getDimension(R.styleable.RoundView_rv5_textSize, 15);
        labelTextSize = typedArray.getDimension(R.styleable.RoundView_rv6_labelTextSize,14);
        roundWidth = typedArray.getDimension(R.styleable.RoundView_rv2_roundWidth, 5);
        max = typedArray.getInteger(R.styleable.RoundView_rv7_max, 100);
        showText = typedArray.getBoolean(R.styleable.RoundView_rv8_showText, true);
        textMode = typedArray.getInt(R.styleable.RoundView_rv9_textMode, 0);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The same centre serves as both x and y, so the drawing assumes a view at least as tall
        // as it is wide. Subtracting half the stroke keeps the ring inside the view: width 200
        // with roundWidth 10 gives centre 100 and radius 95, so the stroke spans 90 to 100 from
        // the centre.
        int centre = getWidth() / 2; // 获取圆心的x坐标
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径
        /**
         * 画最外层的大圆环
         */
        progressPaint.setColor(cricleColor); // 设置圆环的颜色
        progressPaint.setStyle(Paint.Style.STROKE); // 设置空心
        progressPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        progressPaint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, progressPaint); // 画出圆环

        this.canvas = canvas;
        this.centerX=centre;
        this.radius=radius;
        Log.e("log",centre+"");
        drawProgress(this.canvas, this.centerX, this.radius);

    }

    private void drawProgress(Canvas canvas, int centre, int radius) {

        /**
         * 画进度金额
         */
        // 设置进度显示
        float amount = (float) (((double)progress/100));
        // Progress is shown divided by 100: 12345 displays as 123.45 and 5000 as 50.0 after the
        // currency sign, because float-to-string keeps one decimal for whole values.
        String progressString="￥"+amount;

        // 画字
        progressPaint.setStrokeWidth(0);
        // progressPaint also draws the ring and the arc, so its width, colour, size and typeface
        // are switched here, and its width and colour are set back before the arc.
        progressPaint.setColor(textColor);
        progressPaint.setTextSize(textSize);
        progressPaint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        float textWidth = progressPaint.measureText(progressString); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        // The amount appears only when showText is true and textMode is 0. Progress 0 draws a
        // fixed zero string, which is what the amount string would read anyway, so textWidth still
        // centres it.
        if (showText && progress != 0 && textMode == 0){
            canvas.drawText(progressString, centre - textWidth / 2, centre
                    - textSize / 10, progressPaint); // 画出进度金额
        }else if (showText && progress == 0 && textMode == 0){
            canvas.drawText("￥0.0", centre - textWidth / 2, centre
                    - textSize / 10, progressPaint); // 画出0
        }

        // The label is drawn whatever showText or textMode say. With textSize 40 at centre 100,
        // the amount baseline sits at 96 and the label baseline at 136; both offsets scale with
        // the amount's textSize, not labelTextSize.
        labelPaint.setStrokeWidth(0);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        String labelString="当前已减";
        canvas.drawText(labelString, centre - labelPaint.measureText(labelString) / 2, centre
                + textSize / 10*9, labelPaint); // 画出标签


        /**
         * 画圆弧 ，画圆环的进度
         */
        progressPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        progressPaint.setColor(cricleProgressColor); // 设置进度的颜色
        // The oval bounds the ring's own circle, so the arc lies on top of the background ring.
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

        progressPaint.setStyle(Paint.Style.STROKE);
        // The arc starts at 180° (left side). Sweep uses integer maths: progress 25 with max 100
        // gives 90°. A max of 0 draws no arc.
        canvas.drawArc(oval, 180, max == 0 ? 0 : 360 * progress / max, false, progressPaint); // 根据进度画圆弧

    }

    public int getCricleColor()
    {
        return cricleColor;
    }

    /**
     * Colour, size and width setters do not invalidate the view; the change shows on the next
     * draw.
     */
    public void setCricleColor(int cricleColor)
    {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor()
    {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor)
    {
    	this.cricleProgressColor = cricleProgressColor;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public float getTextSize()
    {
        return textSize;
    }

    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }

    public float getRoundWidth()
    {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth)
    {
        this.roundWidth = roundWidth;
    }

    public synchronized int getMax()
    {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     * @param max
     */
    public synchronized void setMax(int max)
    {
        // Zero is allowed and draws no arc. This setter neither clamps the current progress nor
        // redraws.
        if (max < 0)
        {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized int getProgress()
    {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setProgress(int progress)
    {
        if (progress < 0)
        {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped, so with max 100, setProgress(150) stores 100. After
        // clamping, the next check always holds, so every accepted call redraws.
        if (progress > max)
        {
            progress = max;
        }
        if (progress <= max)
        {
            this.progress = progress;
            postInvalidate();
        }
    }


}
