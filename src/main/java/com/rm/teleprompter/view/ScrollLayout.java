/*
 * Shows the script being played as a vertical layout of a one-line title over a description, both
 * ReverseTextViews styled at construction from the stored text size, color index and mirror
 * setting. Playback moves the whole layout upward by changing its translationY in a main-thread
 * Handler message loop: startPlay sends the first message, each message moves the view and sends
 * the next, and stopPlay removes pending messages. Once the view has moved by its own height, the
 * loop ends, the OnPlayListener receives onPlayStop and the text slides back to its start. The
 * setters change the child views immediately and do not save anything.
 */
package com.rm.teleprompter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rm.teleprompter.SettingsCfg;
import com.rm.teleprompter.utils.MyLog;

/**
 * @Describe: 用于播放的自定义布局
 */

public class ScrollLayout extends LinearLayout {

    private ReverseTextView mTitleTv;
    private ReverseTextView mDescriptionTv;

    /**
     * Set from the laid-out height in onLayout; it is 0 before the first layout, in which case the
     * first loop message ends play at once.
     */
    private int scrollHeight;
    /**
     * Pixels moved per 4 steps; each loop step moves the view up by mSpeed / 4.
     */
    private float mSpeed = SettingsCfg.getSpeed();

    private Context mContext;

    private boolean isPlaying;

    private OnPlayListener mPlayListener;

    private boolean isMirror;

    /**
     * The what code of the scroll loop; stopPlay removes exactly these messages.
     */
    final int MSG_LOOP = 1000;

    /**
     * Bound to the main looper, so translation and listener calls always run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_LOOP){
                float tY = getTranslationY();
                MyLog.d("Test","----Y:" + getY());
                MyLog.d("Test","----ty:" + tY + "---layoutH:" + scrollHeight);
                // Compares the size of the upward offset with the layout height: with height 800
                // and speed 4, each message moves 1px, so the run ends after 800 messages. The
                // next message is sent without delay, so the step rate follows how fast the main
                // queue handles messages.
                if (Math.abs(tY) < scrollHeight){
                    setTranslationY(tY - mSpeed / 4);
                    mHandler.sendEmptyMessage(MSG_LOOP);
                }else {
                    // Play stops on its own here, and the listener is told so callers can update
                    // their state.
                    isPlaying = false;
                    if (mPlayListener != null)
                        mPlayListener.onPlayStop();

                    // Jumps to just below its start position and, after a 500 ms pause, animates
                    // back to 0, so the text slides up into view again.
                    setTranslationY(scrollHeight);

                    animate().translationY(0).setStartDelay(500).setDuration(300).start();
                }
            }
        }
    };

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        // Read once, before the text views are built, so they start in the stored mirror state.
        isMirror = SettingsCfg.getMirror();
        initViews();
    }

    private void initViews() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces any layout params given from XML with full width and content height.
        setLayoutParams(lp);
        setOrientation(VERTICAL);
        addTextView();
    }

    private void addTextView(){
        int textSize = SettingsCfg.getTextSize();
        // The stored color index selects the text color, so it must be a valid index into
        // MENU_FONT_COLORS.
        int textColor = SettingsCfg.MENU_FONT_COLORS[SettingsCfg.getBgAndTxtColor()];
        mTitleTv = new ReverseTextView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp2px(45);
        lp.rightMargin = dp2px(45);
        lp.topMargin = dp2px(40);
        mTitleTv.setMaxLines(1);
        mTitleTv.setEllipsize(TextUtils.TruncateAt.END);
        mTitleTv.setGravity(Gravity.CENTER);
        mTitleTv.setLayoutParams(lp);
        mTitleTv.setTextColor(textColor);
        // setTextSize(float) is in sp; the title is kept 4sp larger than the body, and setTextSize
        // below keeps the same gap.
        mTitleTv.setTextSize(textSize + 4);
        mTitleTv.setMirror(isMirror);
        addView(mTitleTv);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.leftMargin = dp2px(32);
        lp1.rightMargin = dp2px(32);
        lp1.topMargin = dp2px(16);
        mDescriptionTv = new ReverseTextView(mContext);
        mDescriptionTv.setGravity(Gravity.LEFT);
        mDescriptionTv.setTextColor(textColor);
        mDescriptionTv.setTextSize(textSize);
        mDescriptionTv.setLayoutParams(lp1);
        mDescriptionTv.setMirror(isMirror);
        addView(mDescriptionTv);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // With content height, this is the height of the title and text together, which is how far
        // a full run scrolls.
        scrollHeight = b - t;

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void setText(String title,String description){
        mTitleTv.setText(title);
        mDescriptionTv.setText(description);
    }

    public int getScrollHeight(){
        return scrollHeight;
    }

    private int dp2px(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    private int sp2px(float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }

    /**
     * Updates both text views and the field; the stored setting is not changed here.
     */
    public void setMirror(boolean mirror){
        mTitleTv.setMirror(mirror);
        mDescriptionTv.setMirror(mirror);
        this.isMirror = mirror;
        invalidate();
    }

    public void setTextSize(int size){
        mTitleTv.setTextSize(size + 4);
        mDescriptionTv.setTextSize(size);
    }

    /**
     * Read by every loop message, so a new speed takes effect on the next step, even mid-run.
     */
    public void setSpeed(int speed){
        mSpeed = speed;
    }

    /**
     * position indexes MENU_FONT_COLORS; only the text colors change, this layout's background is
     * not touched.
     */
    public void setBGFontColor(int position){
        MyLog.i("Layout","---color:" + position);
        mTitleTv.setTextColor(SettingsCfg.MENU_FONT_COLORS[position]);
        mDescriptionTv.setTextColor(SettingsCfg.MENU_FONT_COLORS[position]);
    }

    /**
     * Continues from the current translationY, so a run stopped midway resumes where it paused.
     */
    public void startPlay(){
        isPlaying = true;
        mHandler.sendEmptyMessage(MSG_LOOP);
    }

    /**
     * Leaves the view at its current offset; the translation is not reset.
     */
    public void stopPlay(){
        isPlaying = false;
        mHandler.removeMessages(MSG_LOOP);
    }

    public boolean isPlaying(){
        return isPlaying;
    }

    public void setPlayListener(OnPlayListener listener){
        mPlayListener = listener;
    }

    public interface OnPlayListener{
        public void onPlayStop();
    }
}
