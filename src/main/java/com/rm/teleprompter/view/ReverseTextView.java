/*
 * A TextView that can draw its text mirrored left to right, toggled at runtime through setMirror.
 */
package com.rm.teleprompter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @Describe:可设置镜像反转自己的TextView
 */
public class ReverseTextView extends TextView {

    private boolean isMirror = false;


    public ReverseTextView(Context context) {
        this(context,null);
    }

    public ReverseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * invalidate requests a redraw, so the change shows at once.
     */
    public void setMirror(boolean isMirror){
        this.isMirror = isMirror;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(isMirror){
            canvas.save();
            // Scaling x by -1 about the view's center flips the text in place; save and restore
            // keep the flip from reaching later drawing on this canvas.
            canvas.scale(-1,1,getWidth() / 2,getHeight() / 2);
            super.onDraw(canvas);
            canvas.restore();
        }else {
            super.onDraw(canvas);
        }
    }
}
