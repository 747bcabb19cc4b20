/*
 * Scroll container that draws its children upside down while mirroring is on; the flag starts from
 * the stored setting, and setMirror changes it and redraws.
 */
package com.rm.teleprompter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.rm.teleprompter.SettingsCfg;

/**
 * @Describe: 播放界面的滚动容器, 镜像时上下翻转绘制其内容
 */
public class MyScrollView extends ScrollView {

    private boolean isMirror;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isMirror = SettingsCfg.getMirror();
    }

    public void setMirror(boolean mirror) {
        this.isMirror = mirror;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isMirror) {
            canvas.save();
            // Flips top to bottom around the middle of the visible area.
            canvas.scale(1, -1, getWidth() / 2, getScrollY() + getHeight() / 2);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
