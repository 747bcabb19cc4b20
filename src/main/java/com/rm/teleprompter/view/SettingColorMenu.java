/*
 * Builds a row of CircleView swatches, one for each entry of MENU_BG_COLORS, equally weighted and
 * tagged with their index, and marks the stored color index as selected. A click on any swatch
 * moves the selection mark to it and reports its index to the OnMenuColorChangeListener. The menu
 * itself does not save the choice.
 */
package com.rm.teleprompter.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.rm.teleprompter.SettingsCfg;
import com.rm.teleprompter.utils.MyLog;

/**
 * @Describe:设置字体 背景色块
 */

public class SettingColorMenu extends LinearLayout implements View.OnClickListener {

    public SettingColorMenu(Context context) {
        this(context,null);
    }

    public SettingColorMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SettingColorMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        int len = SettingsCfg.MENU_BG_COLORS.length;
        int index = SettingsCfg.getBgAndTxtColor();
        for (int n = 0;n < len;n++){
            CircleView cv = new CircleView(getContext(),n);
            // Each 40dp box has weight 1, so leftover row width is shared equally;
            // CircleView.onLayout centers the circle inside its box.
            LayoutParams lp = new LayoutParams(dp2px(40),dp2px(40));
            lp.weight = 1;
            lp.gravity = Gravity.CENTER;
            cv.setBackgroundColor(Color.WHITE);
            cv.setLayoutParams(lp);
            // The tag carries the index that onClick reads back as the chosen position.
            cv.setTag(n);
            cv.setOnClickListener(this);
            if (n == index)
                cv.setClicked(true);
            addView(cv);
        }

    }

    private OnMenuColorChangeListener mListener;

    public void setListener(OnMenuColorChangeListener listener){
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        MyLog.i("SettingColorMenu","----onclick----" + v.getTag());
        // Children were added in index order, so child n is the swatch tagged n, and only the one
        // whose n equals pos is marked clicked.
        int pos = (int) v.getTag();//点击的位置
        int len = getChildCount();
        for(int n = 0;n < len;n++){
            CircleView view = (CircleView) getChildAt(n);
            if (pos == n){
                view.setClicked(true);
            }else{
                view.setClicked(false);
            }
        }

        // The listener is optional; without one the selection changes only on screen.
        if (mListener != null){
            mListener.onColorChange(pos);
        }
    }

    public interface OnMenuColorChangeListener{
        void onColorChange(int index);
    }

    private int dp2px(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }
}
