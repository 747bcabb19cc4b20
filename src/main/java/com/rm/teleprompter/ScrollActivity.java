/*
 * Plays one ProtModel as a full-screen teleprompter. It passes the title and text to ScrollLayout,
 * which scrolls while playing, and drives it from taps, the play button, D-pad keys and a settings
 * dialog. Manual paging and dragging move the layout by changing its translationY, kept between
 * zero and the content height, with the direction reversed when SettingsCfg reports mirroring.
 * Changes made in the settings dialog come back through the listener methods and restyle the
 * screen at once.
 */
package com.rm.teleprompter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rm.teleprompter.db.ProtModel;
import com.rm.teleprompter.utils.MyLog;
import com.rm.teleprompter.view.MyScrollView;
import com.rm.teleprompter.view.ScrollLayout;
import com.rm.teleprompter.view.SettingMenuView;

/**
 * 描词界面
 */
public class ScrollActivity extends Activity implements View.OnClickListener,SettingMenuView.OnSettingMenuChangeListener,View.OnTouchListener {
    private ScrollLayout mLayout;
    private MyScrollView mScrollView;
    private RelativeLayout mScroll_RelativeLayout;
    private RelativeLayout mBottomLayout;
    private ImageButton mPlayBtn;
    private TextView mTimeTv;
    private Dialog menuDialog;
    private boolean mClicked = false;

    /**
     * mLastEventY is the point the last drag step was measured from. mDownEventY is where the
     * finger went down, used to tell a tap from a drag.
     */
    private float mLastEventY,mDownEventY;
    /**
     * mScreenHeight is the step for one D-pad page. times is the elapsed play time in seconds,
     * shown by setTime.
     */
    private int mScreenHeight,times;
    final int MSG_LOOP = 1000;
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            setTime();
            // Reschedules itself roughly once a second until MSG_LOOP messages are removed (pause,
            // end of text, destroy), so times counts seconds while playing.
            times++;
            mHandler.sendEmptyMessageDelayed(MSG_LOOP,990);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeping the screen on stops the device from sleeping during a long read.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scroll_layout);
        mLayout = (ScrollLayout) findViewById(R.id.scroll_layout);
        mTimeTv = (TextView)findViewById(R.id.time_tv);
        mPlayBtn = (ImageButton) findViewById(R.id.play_btn);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.setting_menu).setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);

        mScrollView = (MyScrollView) findViewById(R.id.scroll_view);
        // The saved color choice indexes SettingsCfg.MENU_BG_COLORS. The same color goes to the
        // scroll view, its container and the bottom bar, as onBackgroundTextColorChange does
        // later.
        int color = SettingsCfg.MENU_BG_COLORS[SettingsCfg.getBgAndTxtColor()];
        mScrollView.setBackgroundColor(color);
        mScrollView.setOnClickListener(this);
        mScrollView.setOnTouchListener(this);
        mScroll_RelativeLayout = (RelativeLayout) findViewById(R.id.Scroll_RelativeLayout);
        mScroll_RelativeLayout.setBackgroundColor(color);

        mScrollView.getLayoutParams().width = 1920;
        mLayout.setPlayListener(new ScrollLayout.OnPlayListener() {
            @Override
            public void onPlayStop() {
                mHandler.removeMessages(MSG_LOOP);
                if (SettingsCfg.getBgAndTxtColor() == 0) {
                    mPlayBtn.setImageResource(R.mipmap.play_play_icon);
                } else {
                    mPlayBtn.setImageResource(R.mipmap.play_play_icon_b);
                }
                times = 0;
            }
        });

        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mBottomLayout.setBackgroundColor(color);
        setBottomStyle(SettingsCfg.getBgAndTxtColor());
        setTime();

        Intent intent = getIntent();
        if (intent.hasExtra("model")){
            ProtModel m = (ProtModel) intent.getSerializableExtra("model");
            mLayout.setText(m.title,m.description);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: 1080px high at density 2 gives 1080 - 110 = 970px per page.
        mScreenHeight = dm.heightPixels - dp2px(55);

        mLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                MyLog.d("Test", "----mLayout keyCode----:" + keyCode);

                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.d("Test","----onResume----");
        // Focus goes to the scroll view on each resume, and the immersive flags are reapplied each
        // time the screen returns.
        mScrollView.setFocusable(true);
        mScrollView.requestFocus();
        hideBottomUIMenu();
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void finish() {
        super.finish();
        mLayout.stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops the handler from rescheduling itself after the activity is
        // gone.
        mHandler.removeMessages(MSG_LOOP);
    }

    /**
     * Moves the text by one page. isDown gives a negative step that moves the layout up, and
     * mirroring flips the sign. A positive step at translationY 0 does nothing, and so does a
     * negative step once the offset reaches the scroll height. A positive step that starts within
     * 30px of 0 snaps to 0. Example with mScreenHeight 970, not mirrored: down from 0 gives -970,
     * down again gives -1940, and up from there gives -970.
     */
    private void translationScreenHeight(boolean isDown){
        boolean isMirror = SettingsCfg.getMirror();
        float tY = mLayout.getTranslationY();
        int layoutHeight = mLayout.getScrollHeight();
        int track = isDown?-mScreenHeight:mScreenHeight;
        if (isMirror){
            track = -track;
        }
        if ( (track > 0 && tY == 0) || (track < 0 && Math.abs(tY) >= layoutHeight) ){
            return;
        }else if (track > 0 && tY < 30 && tY > -30){
            mLayout.setTranslationY(0);
            return;
        }

        mLayout.setTranslationY(track + tY);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys handled here return true for both press and release, even when only one of them
        // acts, so they never reach the default dispatch. Any other key, back included, goes to
        // super.
        boolean result = true;
        MyLog.i("Test", "----keycode:" + event.getKeyCode());
        switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_MENU:
                if (menuDialog != null && menuDialog.isShowing()){
                    ;
                }else{
                    showMenu();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:// 加速
                // Speed changes in steps of 2 on key down, so a held key keeps repeating. Right
                // never raises it above 50 (48 goes to 50, then stops), and left never lowers it
                // below 1 (3 goes to 1, then stops). The new value is saved in SettingsCfg and
                // applied through onPlaySpeedChange, the same path the menu uses.
                int progress = SettingsCfg.getSpeed();
                if (progress<= 48 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SettingsCfg.setSpeed(progress + 2);
                    onPlaySpeedChange(progress + 2);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:// 减速
                int speed = SettingsCfg.getSpeed();
                if (speed>=3 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    SettingsCfg.setSpeed(speed - 2);
                    onPlaySpeedChange(speed -2);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Paging acts on key release, so holding the key still moves only one page.
                if (event.getAction() == KeyEvent.ACTION_UP){
                    translationScreenHeight(true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_UP){
                    translationScreenHeight(false);
                }
                break;
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }
        return result;
    }

    private void setTime(){
        // Example: times = 3725 gives hh 1, mm 2, ss 5, shown as 01:02:05. Hours are not wrapped,
        // so past 99 they print with more digits.
        int ss = times % 60;
        int mm = ((times / 60) % 60);
        int hh = times / 3600;

        String time = String.format("%02d:%02d:%02d",hh,mm,ss);
        mTimeTv.setText(time);
    }

    @Override
    public void onClick(View v) {
        // A tap on the text, raised from onTouch through performClick, toggles play exactly as the
        // play button does. Starting sends a tick at once, so the clock updates immediately.
        // Pausing removes pending ticks but keeps times, so the clock continues from where it
        // stopped.
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.play_btn:
            case R.id.scroll_view:
                MyLog.i("Test","---- onClick ----");
                if (mLayout.isPlaying()){
                    mLayout.stopPlay();
                    mHandler.removeMessages(MSG_LOOP);
                    if (SettingsCfg.getBgAndTxtColor() == 0){
                        mPlayBtn.setImageResource(R.mipmap.play_play_icon);
                    }else{
                        mPlayBtn.setImageResource(R.mipmap.play_play_icon_b);
                    }
                }else{
                    mLayout.startPlay();
                    mHandler.sendEmptyMessage(MSG_LOOP);
                    if (SettingsCfg.getBgAndTxtColor() == 0){
                        mPlayBtn.setImageResource(R.mipmap.play_stop_icom);
                    }else{
                        mPlayBtn.setImageResource(R.mipmap.play_stop_icom_b);
                    }
                }
                break;
            case R.id.setting_menu:
                showMenu();
                break;
        }
    }

    /**
     * This dialog sits at the left, as a square whose sides are the screen height, and reports
     * setting changes to this activity through the listener methods below. It is kept in
     * menuDialog so dispatchKeyEvent can check whether it is showing. Back dismisses it and is
     * consumed.
     */
    private void showMenu() {
        menuDialog = new Dialog(this, R.style.MenuDialog);// 创建Dialog并设置样式主题
        SettingMenuView root = new SettingMenuView(this,menuDialog);
        root.setMenuChangeListener(this);
        menuDialog.setContentView(root);
        Window dialogWindow = menuDialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        root.measure(0, 0);
        lp.x = 0;// 新位置X坐标
        lp.y = 0;// 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().heightPixels; // 宽度
        lp.height = getResources().getDisplayMetrics().heightPixels; // 高度
        lp.alpha = 0.9f; // 透明度
        dialogWindow.setAttributes(lp);
        menuDialog.show();// 显示Dialog
        menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                MyLog.d("Menu", "----dialog keycode:" + keyCode);
                boolean isClose = false;
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    isClose = true;
                    menuDialog.dismiss();
                    closeOptionsMenu();
                }
                return isClose;
            }
        });
    }

    @Override
    public void onTextSizeChange(int size) {
        mLayout.setTextSize(size);
    }

    @Override
    public void onPlaySpeedChange(int speed) {
        mLayout.setSpeed(speed);
    }

    @Override
    public void onBackgroundTextColorChange(int position) {
        // position indexes SettingsCfg.MENU_BG_COLORS as in onCreate. The layout picks its text
        // color from the same position, and setBottomStyle picks light or dark controls.
        int color = SettingsCfg.MENU_BG_COLORS[position];
        mScroll_RelativeLayout.setBackgroundColor(color);
        mScrollView.setBackgroundColor(color);
        mBottomLayout.setBackgroundColor(color);
        mLayout.setBGFontColor(position);
        setBottomStyle(position);
    }

    @Override
    public void onMirrorChange(boolean b) {
        // Both views mirror here. The drag and paging code instead reads SettingsCfg.getMirror()
        // at each event.
        mScrollView.setMirror(b);
        mLayout.setMirror(b);
    }

    /**
     * Position 0 gets light text and the light icon set, and every other position gets the dark
     * set. The play button shows stop while playing and play otherwise, so it stays correct after
     * a theme change during playback.
     */
    private void setBottomStyle(int position){
        if (position == 0){
            mTimeTv.setTextColor(0xfff8f8f8);
            ((ImageButton) findViewById(R.id.back_btn)).setImageResource(R.mipmap.back);
            ((ImageButton) findViewById(R.id.setting_menu)).setImageResource(R.mipmap.main_file);
            if (mLayout.isPlaying()) {
                mPlayBtn.setImageResource(R.mipmap.play_stop_icom);
            } else {
                mPlayBtn.setImageResource(R.mipmap.play_play_icon);
            }
        }else{
            mTimeTv.setTextColor(Color.BLACK);
            ((ImageButton) findViewById(R.id.back_btn)).setImageResource(R.mipmap.play_return_icon_b);
            ((ImageButton) findViewById(R.id.setting_menu)).setImageResource(R.mipmap.play_text_icon_b);
            if (mLayout.isPlaying()) {
                mPlayBtn.setImageResource(R.mipmap.play_stop_icom_b);
            } else {
                mPlayBtn.setImageResource(R.mipmap.play_play_icon_b);
            }
        }
    }

    private int dp2px(final int dpVal)
    {
        // Converts dp to pixels and truncates the result. Example: 55dp at density 2.625 gives
        // 144.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean mirror = SettingsCfg.getMirror();
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mClicked = true;
                mLastEventY = event.getY();
                mDownEventY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mClicked = false;
                float tY = mLayout.getTranslationY();
                float eY = event.getY();
                int layoutHeight = mLayout.getMeasuredHeight();
                float track = 0;
                if (mirror){
                    track = mLastEventY - eY;
                }else {
                    track = eY - mLastEventY;
                }
                MyLog.i("Layout","---touch-tY:"+tY + "---eventY:" + eY + "---track:" + track);
                if ( (track > 0 && tY == 0) || (track < 0 && Math.abs(tY) >= layoutHeight) ){
                    return true;
                }else if (track > 0 && tY < 30 && tY > -30){
                    mLayout.setTranslationY(0);
                    return true;
                }
                float ntY = track + tY;
                mLayout.setTranslationY(ntY);
                mLastEventY = eY;
                return true;
            case MotionEvent.ACTION_UP:
                float dis = event.getY() - mDownEventY;
                if (Math.abs(dis) < 20){
                    mScrollView.performClick();
                }
                mClicked = false;
                break;
        }

        return false;
    }
}
