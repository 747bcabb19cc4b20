/*
 * Persists the teleprompter's display settings (text size, scroll speed, color-scheme index and
 * mirroring) in one private SharedPreferences store, each through a static setter and getter pair.
 * The three parallel arrays turn a stored color index into a background color, a text color and a
 * title string resource.
 */
package com.rm.teleprompter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class SettingsCfg {

    //Menu settings
    public static final int[] MENU_BG_COLORS = { Color.BLACK, Color.WHITE, 0xffc5eccd, 0xffffedf3, 0xffc8e4f0 };
    /**
     * Index i here belongs with index i of MENU_BG_COLORS and MENU_COLOR_TITLES, and the stored
     * bg_txt_color value is used directly as that index, so all three arrays must keep the same
     * length.
     */
    public static final int[] MENU_FONT_COLORS = { Color.WHITE, Color.BLACK, 0xff4a8a2a, 0xffd44266, 0xff1c88d1 };
    public static final int[] MENU_COLOR_TITLES = { R.string.settings_bg_black, R.string.settings_bg_white,
        R.string.settings_bg_green, R.string.settings_bg_pink, R.string.settings_bg_blue };

    /**
     * Created when the class is first loaded, so App's context must already be available by then.
     */
    private static SharedPreferences mPref = App.getContext().getSharedPreferences("_teleprompter", Context.MODE_PRIVATE);


    public static void setTextSize(int size){
        // commit writes synchronously and blocks the caller until the value is stored; the same
        // holds for every setter below.
        mPref.edit().putInt("text_size",size).commit();
    }

    public static int getTextSize(){
        // Returns 50 until a size has been saved.
        return mPref.getInt("text_size",50);
    }

    public static void setSpeed(int speed){
        mPref.edit().putInt("play_speed",speed).commit();
    }

    public static int getSpeed(){
        return mPref.getInt("play_speed",1);
    }

    public static void setBgAndTxtColor(int index){
        mPref.edit().putInt("bg_txt_color",index).commit();
    }

    public static int getBgAndTxtColor(){
        return mPref.getInt("bg_txt_color",0);
    }

    public static void setMirror(boolean mirror){
        mPref.edit().putBoolean("txt_mirror",mirror).commit();
    }

    public static boolean getMirror(){
        return mPref.getBoolean("txt_mirror",false);
    }



}
