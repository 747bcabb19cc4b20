/*
 * Robolectric tests for the settings dialog, opened by button or menu key from the list, compose
 * and playback screens. Native graphics mode lets drawing be checked pixel by pixel. Each test
 * starts from size 50, speed 8, theme 0 and mirror off. menu() takes the latest dialog and asserts
 * that it is the settings menu. Changes made there are checked both in SettingsCfg and on the open
 * playback screen, and inkBounds renders the scroll view to a bitmap to find where the text lands.
 */
package com.rm.teleprompter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rm.teleprompter.view.ScrollLayout;
import com.rm.teleprompter.view.SettingColorMenu;
import com.rm.teleprompter.view.SettingMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.rm.teleprompter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu, from each screen, and mirror mode on the playback screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void settings() {
        SettingsCfg.setTextSize(50);
        SettingsCfg.setSpeed(8);
        SettingsCfg.setBgAndTxtColor(0);
        SettingsCfg.setMirror(false);
    }

    @Test
    public void menuOpensFromEachScreenAndClosesWithBackOrCancel() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.setting_menu).performClick();
        // A back key sent to the dialog closes it.
        menu().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Calls onKeyUp directly with the menu key, reopening the dialog by that path.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        menu().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.create_btn).performClick();
        ComposeActivity compose = next(main, ComposeActivity.class);
        compose.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        menu().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ScrollActivity play = play("标题", "内容");
        play.findViewById(R.id.setting_menu).performClick();
        menu().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void textSizeStepsWithinBoundsAndAppliesAtOnce() throws Exception {
        ScrollActivity play = play("标题", "内容");
        TextView text = (TextView) ((ScrollLayout) play.findViewById(R.id.scroll_layout)).getChildAt(1);
        play.findViewById(R.id.setting_menu).performClick();
        Dialog menu = menu();
        // Larger adds 1, and the open playback text resizes at once: 50 gives 51 sp.
        menu.findViewById(R.id.font_large).performClick();
        assertEquals(51, SettingsCfg.getTextSize());
        assertEquals(51 * play.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        // At the bounds nothing changes: 120 doesn't grow, and 10 doesn't shrink.
        SettingsCfg.setTextSize(120);
        menu.findViewById(R.id.font_large).performClick();
        assertEquals(120, SettingsCfg.getTextSize());
        SettingsCfg.setTextSize(10);
        menu.findViewById(R.id.font_decrease).performClick();
        assertEquals(10, SettingsCfg.getTextSize());
        menu.findViewById(R.id.font_default).performClick();
        assertEquals(50, SettingsCfg.getTextSize());
    }

    @Test
    public void speedBarStoresSpeedAndRunningScrollFollows() throws Exception {
        ScrollActivity play = play("标题", ScrollActivityTest.TEXT);
        ScrollLayout layout = play.findViewById(R.id.scroll_layout);
        play.findViewById(R.id.setting_menu).performClick();
        SeekBar bar = menu().findViewById(R.id.play_speed);
        // The bar runs to 50 and starts at the stored speed 8.
        assertEquals(50, bar.getMax());
        assertEquals(8, bar.getProgress());
        // Progress 0 stores speed 1, not 0, so a step is 1 × 0.25 = 0.25 px.
        bar.setProgress(0);
        assertEquals(1, SettingsCfg.getSpeed());
        play.findViewById(R.id.play_btn).performClick();
        assertEquals(-0.25f, step(layout), 0.001);
        // Progress 20 gives a step of 20 × 0.25 = 5 px, and the scroll follows while it plays.
        bar.setProgress(20);
        assertEquals(-5f, step(layout), 0.001);
    }

    @Test
    public void colourCircleStoresThemeAndRecoloursPlayback() throws Exception {
        ScrollActivity play = play("标题", "内容");
        play.findViewById(R.id.setting_menu).performClick();
        SettingColorMenu colours = menu().findViewById(R.id.color_menu);
        // The circle has one child per background colour.
        assertEquals(SettingsCfg.MENU_BG_COLORS.length, colours.getChildCount());
        // Circle 3 stores theme 3 and recolours the bottom bar, the text and the icons at once.
        colours.getChildAt(3).performClick();
        assertEquals(3, SettingsCfg.getBgAndTxtColor());
        assertEquals(SettingsCfg.MENU_BG_COLORS[3], ((ColorDrawable) play.findViewById(R.id.bottom_layout).getBackground()).getColor());
        TextView text = (TextView) ((ScrollLayout) play.findViewById(R.id.scroll_layout)).getChildAt(1);
        assertEquals(SettingsCfg.MENU_FONT_COLORS[3], text.getCurrentTextColor());
        assertEquals(R.mipmap.play_return_icon_b, ScrollActivityTest.icon(play, R.id.back_btn));
        assertEquals(R.mipmap.play_play_icon_b, ScrollActivityTest.icon(play, R.id.play_btn));
    }

    @Test
    public void mirrorFlipsTextAndDrag() throws Exception {
        ScrollActivity play = play("标题", "内容");
        Rect plain = inkBounds(play);
        play.findViewById(R.id.setting_menu).performClick();
        ImageButton mirror = menu().findViewById(R.id.mirror_btn);
        // One tap stores the mirror flag and switches the button to its opened icon.
        mirror.performClick();
        assertTrue(SettingsCfg.getMirror());
        assertEquals(R.drawable.menu_mirror_icon_opened, shadowOf(mirror.getDrawable()).getCreatedFromResId());
        Rect flipped = inkBounds(play);
        View scroll = play.findViewById(R.id.scroll_view);
        // Text flipped left to right and the scroll view's content top to bottom: the ink lands
        // where the mirror image of its old place is.
        assertEquals(scroll.getWidth() - 1 - plain.right, flipped.left, 2);
        assertEquals(scroll.getHeight() - 1 - plain.bottom, flipped.top, 2);

        // A reopened screen reads the stored flag and draws the same flipped text.
        ScrollActivity again = play("标题", "内容");
        Rect reopened = inkBounds(again);
        assertEquals(flipped, reopened);
        scroll = again.findViewById(R.id.scroll_view);
        ScrollActivityTest.touch(scroll, MotionEvent.ACTION_DOWN, 100);
        ScrollActivityTest.touch(scroll, MotionEvent.ACTION_MOVE, 140);
        // With mirroring on, a drag of 40 px down moves the text by -40, as an upward drag does
        // without it.
        assertEquals(-40f, again.findViewById(R.id.scroll_layout).getTranslationY(), 0.01);
    }

    private static Dialog menu() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.color_menu));
        // color_menu's grandparent must be a SettingMenuView, which tells the settings dialog
        // apart from any other.
        assertTrue(dialog.findViewById(R.id.color_menu).getParent().getParent() instanceof SettingMenuView);
        return dialog;
    }

    /** Where the scroll view draws anything other than its background. */
    private static Rect inkBounds(Activity play) {
        View scroll = play.findViewById(R.id.scroll_view);
        Bitmap bitmap = Bitmap.createBitmap(scroll.getWidth(), scroll.getHeight(), Bitmap.Config.ARGB_8888);
        scroll.draw(new Canvas(bitmap));
        // The top-left pixel is taken as the background colour.
        int background = bitmap.getPixel(0, 0);
        Rect ink = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != background) {
                    if (ink == null) {
                        // Starts the rectangle at the first ink pixel; union then widens it to
                        // each later one, with right and bottom inclusive.
                        ink = new Rect(x, y, x, y);
                    }
                    ink.union(x, y);
                }
            }
        }
        // Null when every pixel matches the background.
        return ink;
    }
}
