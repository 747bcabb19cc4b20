/*
 * A settings panel shown inside a dialog lets the user change text size, play speed, background
 * and text colour, and mirroring. Each control writes its new value to SettingsCfg first and then
 * passes the same value to the optional listener. The seek bar and mirror icon are set from
 * SettingsCfg when the panel is built. The cancel button only dismisses the dialog.
 */
package com.rm.teleprompter.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.rm.teleprompter.R;
import com.rm.teleprompter.SettingsCfg;

/**
 * 设置界面
 *
 */
public class SettingMenuView extends LinearLayout
        implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        SettingColorMenu.OnMenuColorChangeListener {

    /**
     * Null until setMenuChangeListener is called, so every notification checks it first.
     */
    private OnSettingMenuChangeListener mListener;
    /**
     * Supplied by the caller and used only to dismiss the dialog on cancel.
     */
    private Dialog mDialog;
    /**
     * Kept as a field so onClick can swap its icon when mirroring is toggled.
     */
    private ImageButton mirrorBtn;

    public SettingMenuView(Context context, Dialog dialog) {
        super(context);
        mDialog = dialog;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.setting_menu, this);
        findViewById(R.id.font_decrease).setOnClickListener(this);
        findViewById(R.id.font_default).setOnClickListener(this);
        findViewById(R.id.font_large).setOnClickListener(this);

        SeekBar playSpeedBar = (SeekBar) findViewById(R.id.play_speed);
        playSpeedBar.setOnSeekBarChangeListener(this);
        // The listener is attached before the progress is set, so setProgress can call
        // onProgressChanged here. mListener is still null at that point, so only the stored speed
        // is written back.
        playSpeedBar.setProgress(SettingsCfg.getSpeed());

        SettingColorMenu bgColorMenu = (SettingColorMenu) findViewById(R.id.color_menu);
        bgColorMenu.setListener(this);

        mirrorBtn = (ImageButton)findViewById(R.id.mirror_btn);
        mirrorBtn.setOnClickListener(this);
        // Only the opened icon is set here; when mirroring is off, the icon from the layout is
        // kept.
        if (SettingsCfg.getMirror()) {
            mirrorBtn.setImageResource(R.drawable.menu_mirror_icon_opened);
        }

        findViewById(R.id.cancel).setOnClickListener(this);
    }


    public void setMenuChangeListener(OnSettingMenuChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Steps down by one with a floor of 10: 11 becomes 10, 10 stays 10, and a stored 5 is
            // raised to 10.
            case R.id.font_decrease:
                int minSize = SettingsCfg.getTextSize();
                if (minSize > 10) {
                    minSize--;
                } else {
                    minSize = 10;
                }
                SettingsCfg.setTextSize(minSize);
                if (mListener != null) {
                    mListener.onTextSizeChange(minSize);
                }
                break;
            case R.id.font_default:

                // Resets to 50 whatever the current size is.
                SettingsCfg.setTextSize(50);
                if (mListener != null) {
                    mListener.onTextSizeChange(50);
                }
                break;
            case R.id.font_large:
                // Steps up by one with a ceiling of 120: 119 becomes 120, 120 stays 120, and a
                // stored 150 drops to 120.
                int maxSize = SettingsCfg.getTextSize();
                if (maxSize < 120) {
                    maxSize++;
                } else {
                    maxSize = 120;
                }
                SettingsCfg.setTextSize(maxSize);
                if (mListener != null) {
                    mListener.onTextSizeChange(maxSize);
                }
                break;

            case R.id.mirror_btn:
                boolean isSelected = SettingsCfg.getMirror();
                // Stores the flipped value first, then the icon, the selected state and the listener
                // follow the new state, !isSelected.
                SettingsCfg.setMirror(!isSelected);
                if(!isSelected) {
                    mirrorBtn.setImageResource(R.drawable.menu_mirror_icon_opened);
                } else {
                    mirrorBtn.setImageResource(R.drawable.menu_mirror_icon_closed);
                }
                mirrorBtn.setSelected(!isSelected);
                if (mListener != null) {
                    mListener.onMirrorChange(!isSelected);
                }
                break;
            case R.id.cancel:
                mDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // A slider at 0 is saved and reported as speed 1, so a speed of 0 is never stored.
        if (progress == 0) {
            progress = 1;
        }
        SettingsCfg.setSpeed(progress);
        if (mListener != null) {
            mListener.onPlaySpeedChange(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onColorChange(int position) {
        SettingsCfg.setBgAndTxtColor(position);
        if (mListener != null) {
            mListener.onBackgroundTextColorChange(position);
        }
    }


    /**
     * Listener: These setting are changed, we should notify teleprompter to update.
     */
    public interface OnSettingMenuChangeListener {

        public void onTextSizeChange(int size);

        public void onPlaySpeedChange(int speed);

        public void onBackgroundTextColorChange(int position);

        public void onMirrorChange(boolean isChecked);

    }


}
