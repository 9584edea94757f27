/*
 * Draws a ring with an arc over it whose length is progress relative to max, plus the whole-number
 * progress and a unit string centred inside. The constructor reads the text sizes from layout
 * attributes and builds the four paints once. onMeasure fixes the ring's bounds, and onDraw paints
 * ring, arc and text in that order, so the text sits on top. The arc's degrees per unit come from
 * 360 divided by the value given to setMax.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;

public class TKArcProgress extends View {
    private Context mContext ;
    private RectF rectF = new RectF();
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint unitPaint;

    private float progress; // 当前进度
    private int max; // 最大进度
    private float startAngle = 270; // 起始角度
    private int strokeWidth;//画笔宽度
    private int arcProgressTextSize = 18; //默认的字体大小
    private int arcProgressUnitSize = 8;
    private String timeUnit; // 时间单位 秒

    public TKArcProgress(Context context) {
        this(context, null);
    }

    public TKArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context ;

        // Text sizes come from the layout attributes in pixels; when an attribute is absent, the
        // 18dp or 8dp field default is converted to pixels instead, and the field is overwritten
        // with the result.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TKArcProgress);
        int depSize = ta.getDimensionPixelSize(R.styleable.TKArcProgress_arcProgressTextSize, KeyBoardUtil.dp2px(mContext, arcProgressTextSize));
        arcProgressTextSize = depSize;

        int unitSize = ta.getDimensionPixelSize(R.styleable.TKArcProgress_arcProgressUnitSize, KeyBoardUtil.dp2px(mContext, arcProgressUnitSize));
        arcProgressUnitSize = unitSize;
        ta.recycle();

        // Both arc paints use this 4dp width, and onMeasure insets the ring by half of it.
        strokeWidth = KeyBoardUtil.dp2px(mContext,4);
        timeUnit = context.getString(R.string.live_time_unit);

        initPaint();
    }

    private void initPaint() {
        // 圆心内部数字
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(arcProgressTextSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.parseColor("#232325"));

        // 时间单位
        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(arcProgressUnitSize);
        unitPaint.setColor(Color.parseColor("#232325"));

        // 背景
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.parseColor("#338690AE"));
        // 进度
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF2AC27E"));
    }

    /**
     * 设置当前进度
     *
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 设置最大进度
     *
     */
    public void setMax(int max) {
        // Non-positive values are ignored and the previous max stays in place, since max is the
        // divisor for the arc's degrees per unit.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * The ring's rectangle is inset by half the stroke on every side so that the stroke, centred
     * on the path, stays inside the view; for example, a 200px-wide spec with an 8px stroke gives
     * left 4 and right 196.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 确定外面矩形的范围
        rectF.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, MeasureSpec.getSize(widthMeasureSpec) - strokeWidth / 2, MeasureSpec.getSize(heightMeasureSpec) - strokeWidth / 2);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas); // 绘制背景
        drawProgress(canvas); // 绘制进度
        drawText(canvas); // 绘制进度文字
    }

    /**
     * 绘制进度文字
     *
     */
    private void drawText(Canvas canvas) {
        // Progress is truncated to a whole number, so 9.7 shows as 9 and, being under 10, is
        // padded to 09.
        String progressStr = String.valueOf((int) progress);
        // 个位数前补0
        if (progress < 10)
            progressStr = "0" + progressStr;

        // Ascent is negative, so subtracting descent plus ascent from the height and halving puts
        // the baseline where the glyphs sit vertically centred.
        float textY = (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2;
        // Starts the number so that the number and the unit together, each measured with its own
        // paint, are centred horizontally.
        float textX = (getWidth() - textPaint.measureText(progressStr) - unitPaint.measureText(timeUnit)) / 2;
        // 绘制进度值
        canvas.drawText(progressStr, textX, textY, textPaint);
        // The unit is drawn right after the number and shares its baseline even though its paint
        // is smaller.
        textX += textPaint.measureText(progressStr);
        // 绘制时间单位
        canvas.drawText(timeUnit, textX, textY, unitPaint);
    }

    /**
     * 绘制背景
     *
     */
    private void drawBackground(Canvas canvas) {
        // A full 360-degree sweep from angle 0 draws the whole ring as the track under the
        // progress arc.
        canvas.drawArc(rectF, 0, 360, false, backgroundPaint);
    }

    /**
     * 绘制进度
     *
     */
    private void drawProgress(Canvas canvas) {
        // 根据进度画圆弧,一个progress画arcProgressPercent:
        float arcProgressPercent = 360 / (float)max ;
        // With max 60, each unit is 6 degrees, so progress 15 gives a 90-degree sweep.
        float sweepAngle = progress * arcProgressPercent ;
        // The negative sweep runs counterclockwise from the top (270 degrees), so the 90-degree
        // example ends at the left side of the ring; the round cap rounds both ends of the arc.
        canvas.drawArc(rectF, startAngle, - sweepAngle, false, progressPaint);
    }

}
