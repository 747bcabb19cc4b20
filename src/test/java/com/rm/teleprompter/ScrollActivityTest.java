/*
 * Robolectric tests for the playback screen, opened from a list row as a user would or directly
 * with a model extra. The stored settings are fixed before each test. The main looper and the
 * shadow clock are then driven by hand: step() runs tasks until the text has moved once,
 * runOneTask fires one scheduled task, and idleFor lets simulated seconds pass. The tests check
 * text sizes and colours, play icons, the elapsed-time label, key control of speed and paging, and
 * dragging.
 */
package com.rm.teleprompter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rm.teleprompter.view.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.rm.teleprompter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The playback screen: open, play and pause, end of text, keys, drag and back. */
@RunWith(RobolectricTestRunner.class)
public class ScrollActivityTest {

    /**
     * Sixty NUL chars, each replaced by the line, repeat it sixty times and give text taller than
     * the screen.
     */
    static final String TEXT = new String(new char[60]).replace("\0", "这是一段很长的提词内容，用来滚动。\n");

    /**
     * Fixes every setting these tests read, so no result depends on what another test left stored.
     */
    @Before
    public void settings() {
        SettingsCfg.setTextSize(30);
        SettingsCfg.setSpeed(40);
        SettingsCfg.setBgAndTxtColor(0);
        SettingsCfg.setMirror(false);
    }

    @Test
    public void rowTapOpensScriptInStoredSizeAndColours() throws Exception {
        // Theme 2 is stored before the screen opens, so it is applied on start.
        SettingsCfg.setBgAndTxtColor(2);
        ScrollActivity play = play("新闻稿", "正文");
        ScrollLayout layout = play.findViewById(R.id.scroll_layout);
        TextView title = (TextView) layout.getChildAt(0);
        TextView text = (TextView) layout.getChildAt(1);
        assertEquals("新闻稿", title.getText().toString());
        assertEquals("正文", text.getText().toString());
        float sp = play.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(30 * sp, text.getTextSize(), 0.01);
        // The title is drawn 4 sp larger than the text: 30 gives 34.
        assertEquals(34 * sp, title.getTextSize(), 0.01);
        assertEquals(SettingsCfg.MENU_FONT_COLORS[2], text.getCurrentTextColor());
        assertEquals(SettingsCfg.MENU_BG_COLORS[2], ((ColorDrawable) play.findViewById(R.id.scroll_view).getBackground()).getColor());
        // Under theme 2 the play button uses the _b icon, while theme 0 uses play_play_icon.
        assertEquals(R.mipmap.play_play_icon_b, icon(play, R.id.play_btn));
        assertEquals("00:00:00", time(play));
    }

    @Test
    public void playButtonScrollsCountsAndPauses() throws Exception {
        ScrollActivity play = play("标题", TEXT);
        ScrollLayout layout = play.findViewById(R.id.scroll_layout);
        // Confirms the text is taller than the screen, so there is room to scroll.
        assertTrue(layout.getScrollHeight() > play.getResources().getDisplayMetrics().heightPixels);
        play.findViewById(R.id.play_btn).performClick();
        assertEquals(R.mipmap.play_stop_icom, icon(play, R.id.play_btn));
        assertEquals(-10f, step(layout), 0.01);   // speed 40 moves 10 px a step
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Advances the shadow clock 100 ms per task for at most 40 tasks (4 s), stopping once the
        // label reads one second, so the result depends on simulated time only.
        for (int n = 0; n < 40 && !time(play).equals("00:00:01"); n++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            looper.runOneTask();
        }
        assertEquals("00:00:01", time(play));

        play.findViewById(R.id.play_btn).performClick();
        assertFalse(layout.isPlaying());
        assertEquals(R.mipmap.play_play_icon, icon(play, R.id.play_btn));
        float stopped = layout.getTranslationY();
        // Three idle seconds after the pause move neither the text nor the clock.
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(stopped, layout.getTranslationY(), 0.01);
        assertEquals("00:00:01", time(play));
    }

    @Test
    public void endOfTextReturnsToStartAndResetsClock() throws Exception {
        ScrollActivity play = play("标题", TEXT);
        ScrollLayout layout = play.findViewById(R.id.scroll_layout);
        // A tap on the scroll area also starts play.
        play.findViewById(R.id.scroll_view).performClick();
        long last = 0;
        // Runs one task at a time until the scroll stops by itself at the end of the text, and
        // times the last task in real time.
        while (layout.isPlaying()) {
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).runOneTask();
            last = System.nanoTime() - start;
        }
        // Any last task taking 250 ms or more of real time fails here, so the stop at the end must
        // not block the main thread.
        assertTrue("the main thread waits at the end", last < 250_000_000L);
        // Two simulated seconds let the return run: the text is back at translation 0 and the play
        // icon shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(layout.isPlaying());
        assertEquals(0f, layout.getTranslationY(), 0.01);
        assertEquals(R.mipmap.play_play_icon, icon(play, R.id.play_btn));
        play.findViewById(R.id.play_btn).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // After a restart and two tasks the clock still reads zero, so it was reset at the end.
        assertEquals("00:00:00", time(play));
    }

    @Test
    public void closingWhilePlayingStopsTheClock() throws Exception {
        save("标题", TEXT);
        // Opens the screen directly with the stored row as its "model" extra, so the controller
        // can drive its lifecycle.
        Intent intent = new Intent().putExtra("model", stored().get(0));
        ActivityController<ScrollActivity> controller = Robolectric.buildActivity(ScrollActivity.class, intent).setup();
        ScrollActivity play = controller.get();
        play.findViewById(R.id.play_btn).performClick();
        play.findViewById(R.id.back_btn).performClick();
        // After pause, stop and destroy, three seconds of looper time must leave the label at
        // zero, so no clock task is still running.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:00", time(play));
    }

    @Test
    public void keysChangeSpeedMovePagesAndOpenMenuOnce() throws Exception {
        ScrollActivity play = play("标题", TEXT);
        ScrollLayout layout = play.findViewById(R.id.scroll_layout);
        SettingsCfg.setSpeed(44);
        press(play, KeyEvent.KEYCODE_DPAD_RIGHT);   // one press, down and up: 2 faster
        assertEquals(46, SettingsCfg.getSpeed());
        press(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Each full press adds 2, with a cap of 50: 46, 48, 50, then 50.
        press(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(50, SettingsCfg.getSpeed());
        SettingsCfg.setSpeed(3);
        // Each press takes 2 away, with a floor of 1: 3 gives 1, and 1 stays 1.
        press(play, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, SettingsCfg.getSpeed());
        press(play, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, SettingsCfg.getSpeed());
        // From 1, one press gives speed 3.
        press(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        play.findViewById(R.id.play_btn).performClick();
        assertEquals(-0.75f, step(layout), 0.001);   // the scroll takes speed 3
        // Speed 5 now; a step is speed × 0.25 px, so 5 gives 1.25, as 3 gave 0.75.
        press(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(-1.25f, step(layout), 0.001);   // and follows a change while it runs
        play.findViewById(R.id.play_btn).performClick();
        // Paused and set back to the top, so paging is measured from 0.
        layout.setTranslationY(0);

        DisplayMetrics dm = play.getResources().getDisplayMetrics();
        // A page is the screen height less 55 dp, rounded to pixels.
        int page = dm.heightPixels - Math.round(55 * dm.density);
        // Key down alone doesn't move the text; the page turns on key up.
        press(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0f, layout.getTranslationY(), 0.01);
        press(play, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(-page, layout.getTranslationY(), 0.01);
        press(play, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0f, layout.getTranslationY(), 0.01);

        // A down and an up of the menu key open one dialog, not one per event.
        press(play, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        press(play, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dragMovesTextAndShortTapToggles() throws Exception {
        ScrollActivity play = play("标题", TEXT);
        ScrollLayout layout = play.findViewById(R.id.scroll_layout);
        View scroll = play.findViewById(R.id.scroll_view);
        touch(scroll, MotionEvent.ACTION_DOWN, 300);
        touch(scroll, MotionEvent.ACTION_MOVE, 200);
        touch(scroll, MotionEvent.ACTION_UP, 200);
        // A drag of 100 px up moves the text by -100 and doesn't start play.
        assertEquals(-100f, layout.getTranslationY(), 0.01);
        assertFalse(layout.isPlaying());

        touch(scroll, MotionEvent.ACTION_DOWN, 300);
        // A move of 5 px counts as a tap and starts play.
        touch(scroll, MotionEvent.ACTION_UP, 305);
        assertTrue(layout.isPlaying());

        play.findViewById(R.id.back_btn).performClick();
        assertTrue(play.isFinishing());
        assertFalse(layout.isPlaying());
    }

    static void press(ScrollActivity play, int action, int keyCode) {
        // Dispatched through the activity, so its own key handling runs.
        play.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    static void press(ScrollActivity play, int keyCode) {
        press(play, KeyEvent.ACTION_DOWN, keyCode);
        press(play, KeyEvent.ACTION_UP, keyCode);
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The touch is at x 100, with down time and event time both the current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    static int icon(ScrollActivity play, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by id.
        return shadowOf(((ImageButton) play.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String time(ScrollActivity play) {
        return ((TextView) play.findViewById(R.id.time_tv)).getText().toString();
    }
}
