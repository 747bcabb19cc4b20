/*
 * Draws one selectable color swatch for the settings menu: a filled circle in the background color
 * of its index with that index's title centered on it in the matching text color. A red ring marks
 * the selected swatch and a blue ring marks focus; both are drawn before the swatch, so only their
 * outer edge shows around it. onLayout moves the circle's center to the middle of the view.
 */
package com.rm.teleprompter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.rm.teleprompter.SettingsCfg;

/**
 * @Describe:画布 圆 为了方便设置边框
 */

public class CircleView extends ImageButton {

    /**
     * Fixed at 16sp, so the circle is 32sp wide whatever size the view is given.
     */
    private float mRadius;

    private float pointX;
    private float pointY;
    private Paint mCirclePaint;

    private Paint mTextPaint;

    private boolean isClicked;

    private int mIndex;

    public CircleView(Context context, int index) {
        super(context);
        mRadius = sp2px(16);
        // The center starts at (radius, radius) until onLayout supplies the real middle of the
        // view.
        pointX = mRadius;
        pointY = mRadius;
        mIndex = index;
        mCirclePaint = new Paint();
        mTextPaint = new Paint();
        mTextPaint.setTextSize(sp2px(14));
        mTextPaint.setColor(SettingsCfg.MENU_FONT_COLORS[index]);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isClicked){
            mCirclePaint.setColor(Color.RED);
            mCirclePaint.setAntiAlias(true);
            // 1dp larger than the swatch, so a 1dp red ring stays visible around it.
            canvas.drawCircle(pointX, pointY, mRadius + dp2px(1),mCirclePaint);
        }
        if (isFocused()){
            mCirclePaint.setColor(0xff6495ed);
            mCirclePaint.setAntiAlias(true);
            // 2dp larger, so the focus ring reaches past the selection ring when both are drawn.
            canvas.drawCircle(pointX,pointY,mRadius + dp2px(2),mCirclePaint);

        }

        // Index 1 has a white background (MENU_BG_COLORS[1]) on the white button background set by
        // SettingColorMenu, so it gets a 1px outline in its text color to stay visible.
        if (mIndex == 1){
            mCirclePaint.setColor(SettingsCfg.MENU_FONT_COLORS[mIndex]);
            mCirclePaint.setAntiAlias(true);
            canvas.drawCircle(pointX,pointY,mRadius + 1,mCirclePaint);
        }

        mCirclePaint.setColor(SettingsCfg.MENU_BG_COLORS[mIndex]);
        mCirclePaint.setAntiAlias(true);
        canvas.drawCircle(pointX, pointY, mRadius,mCirclePaint);
        Paint.FontMetrics fontMetrics = mCirclePaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Half the font height is added to pointY to move the baseline down, roughly centering the
        // title vertically.
        float yAxis = (bottom - top) / 2;
        canvas.drawText(getResources().getString(SettingsCfg.MENU_COLOR_TITLES[mIndex]), pointX,pointY + yAxis,mTextPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer halves of width and height; a 101px-wide view gets pointX 50.
        pointX = (right - left) / 2;
        pointY = (bottom - top) / 2;
        invalidate();
    }


    public void setClicked(boolean clicked){
        isClicked = clicked;
        invalidate();
    }

    private int dp2px(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    private int sp2px(float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }


}
