/*
 * Draws a solid pie slice that grows clockwise from twelve o'clock in proportion to a progress
 * value out of 100, sized to the largest circle that fits inside the padding. setProgress stores
 * the value and calls invalidate, after which onDraw derives the circle from the current size and
 * padding and hands it to drawRectCircle. When the parent leaves the size open, onMeasure falls
 * back to 32dp plus padding, with measureWidth and measureHeight applying the same rules to each
 * axis.
 */
package com.jallenex.audiobranch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PlayProgressView extends View {

    public float progress;

    public float getProgress() {
        return progress;
    }

    /**
     * 设置进度（最大为100），并刷新界面
     *
     * @param progress 进度值
     */
    public void setProgress(float progress) {

        // Only values above 100 are clamped; lower values, negatives included, are stored as given
        // and go straight into the sweep angle.
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }



    /**
     * Created once in init and reused by every onDraw, so no Paint is built per frame.
     */
    private Paint rectPaint;


    public PlayProgressView(Context context) {
        this(context, null);
    }

    public PlayProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.parseColor("#5539FF"));
        // 去除锯齿
        rectPaint.setAntiAlias(true);
        // 设置描边的宽
        rectPaint.setStrokeWidth(1.0f);
    }

    /**
     * 重写onMeasure()
     * 作用：设置 当布局参数设置为wrap_content时，设置默认最小值
     * 注：对于布局参数的其他情况（设置 = 固定值 / match_parent）不会产生任何影响:即使用系统提供测量值
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认值 = 32dp，通过dp2px转化为px
        int defaultDimension = dp2px(getContext(), 32);
        // 设置宽 & 高的默认值
        int widthSpecSize = measureWidth(widthMeasureSpec, defaultDimension);
        int heightSpecSize = measureHeight(heightMeasureSpec, defaultDimension);
        // 设置测量完毕的宽高值
        setMeasuredDimension(widthSpecSize, heightSpecSize);

        // 最终效果：即，当宽 & 高设置为wrap_content时
        // 使用onMeasure()方法设置的默认值（32dp）
        // 而当宽 & 高设置为match_parent 与 为具体数值（xx dp）时，依然使用系统测量值（不会进行任何处理）

    }

    // 自定义方法（属于工具方法）：dp转px
    // 设计目的：在onMeasure()设置默认大小时使用
    private int dp2px(Context context, int dpValue) {
        // The cast truncates the float from applyDimension: 32dp is exactly 48px at density 1.5,
        // while a fractional result such as 44.8 becomes 44.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }


    //实现onDraw()方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 获得内容的宽 & 高 ：即 自定义控件中指定的内容区域（圆形区域）大小
        // 内容宽 = 控件宽度 - 左内边距 - 右内边距
        // 内容高 = 控件高度 - 上内边距 - 下内边距
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // 根据 内容的宽 & 内容的高 获取要绘制图形的半径（此处取最小值）
        int radius = Math.min(contentWidth, contentHeight) / 2;

        // 获取 自定义控件 圆形（内容）的圆心坐标（x,y）
        // 即：以（contentWidth /2+getPaddingLeft()，contentHeight/2+getPaddingTop()）为圆心，以radius为半径的圆
        int cx = contentWidth / 2 + getPaddingLeft();
        // Example: an 80x60 view with 8px padding all round gives a 64x44 content box, radius 22
        // and centre (40, 30), leaving 20px of the wider axis unused.
        int cy = contentHeight / 2 + getPaddingTop();

        //绘制扇形进度
        drawRectCircle(canvas, cx, cy, radius, rectPaint);

    }

    /**
     * 绘制前景（进度）扇形，从顶部开始顺时针
     *
     * @param canvas 画布
     * @param cx     传入Canvas的圆心x坐标
     * @param cy     传入Canvas的圆心y坐标
     * @param radius 传入Canvas的半径
     * @param paint  传入Canvas的画笔
     */
    private void drawRectCircle(Canvas canvas, int cx, int cy, int radius, Paint paint) {
        // Starting at -90 degrees puts the start at twelve o'clock, a positive sweep runs
        // clockwise, and useCenter=true closes the arc through the centre into a wedge. Example:
        // progress 25 gives 25*360/100 = 90 degrees, the quarter from twelve to three o'clock.
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, progress * 360 / 100, true, paint);
    }

    // 在圆心处绘制进度文字
    private void drawCenterText(Canvas canvas, int cx, int cy, Paint paint) {

        // 获取中央处的坐标刻度（y）
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the text vertically on cy: top is negative and bottom positive relative to the
        // baseline, so top -30 and bottom 8 give a height of 38 and offY = 19 - 8 = 11, and the
        // baseline is drawn at cy + 11.
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float offY = fontTotalHeight / 2 - fontMetrics.bottom;
        float newY = cy + offY;
        // 绘制文字
        canvas.drawText(progress + "%", cx, newY, paint);
    }


    /**
     * 方法定义：View宽度测量
     * 注：mode & size的含义有所不同
     */
    private int measureWidth(int measureSpec, int dftWidth) {
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specModel) {
            // 当布局参数设置为具体数值 / match_parent时
            // 即确定模式，View的后续 = specSize
            case MeasureSpec.EXACTLY:
                break;
            // 不确定模式，View的后续 = 默认大小 + padding
            case MeasureSpec.UNSPECIFIED:
                specSize = dftWidth + getPaddingLeft() + getPaddingRight();
                break;
            // 当布局参数设置为wrap_content时，即最大模式，View的后续 = specSize 与 默认大小 + padding 的最小值
            case MeasureSpec.AT_MOST:
                // Example: a 64px default with 4px padding on each side under an AT_MOST limit of
                // 50 gives min(72, 50) = 50, while a limit of 200 gives 72.
                specSize = Math.min(dftWidth + getPaddingLeft() + getPaddingRight(), specSize);
                break;
            default:
                break;
        }
        //view最后宽度 = specSize 与 建议最小宽度 中大的那个
        int maxSize = Math.max(specSize, getSuggestedMinimumWidth());
        return maxSize;
    }

    private int measureHeight(int measureSpec, int dftHeight) {
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specModel) {
            // 当布局参数设置为具体数值 / match_parent时
            // 即确定模式，View的后续 = specSize
            case MeasureSpec.EXACTLY:
                break;
            // 不确定模式，View的后续 = 默认大小 + padding
            case MeasureSpec.UNSPECIFIED:
                specSize = dftHeight + getPaddingTop() + getPaddingBottom();
                break;
            // 当布局参数设置为wrap_content时，即最大模式，View的后续 = specSize 与 默认大小 + padding 的最小值
            case MeasureSpec.AT_MOST:
                specSize = Math.min(dftHeight + getPaddingTop() + getPaddingBottom(), specSize);
                break;
            default:
                break;
        }
        //view最后高度 = specSize 与 建议最小高度 中大的那个
        return Math.max(specSize, getSuggestedMinimumHeight());
    }
}
