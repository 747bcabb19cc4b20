/*
 * Robolectric tests that drive MainActivity through the Screens helpers. Scripts are written
 * straight to the database before launch, and each test waits on the list with waitForTitles
 * because rows load off the main thread. Compose screens are built from the intent MainActivity
 * started. The action sheet is reached as the fragment at android.R.id.content, through its button
 * panel. Results are checked both on screen and in the stored rows.
 */
package com.rm.teleprompter;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rm.teleprompter.db.ProtModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.rm.teleprompter.Screens.*;
import static org.junit.Assert.*;

/** The list screen: start, create, edit, delete and search. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsSavedScriptsInIdOrder() throws Exception {
        // Saved before launch, so the list's first load already holds both rows.
        save("第一篇", "一的内容");
        save("第二篇", "二的内容");
        MainActivity main = launch();
        assertEquals(Arrays.asList("第一篇", "第二篇"), waitForTitles(main, "第一篇", "第二篇"));
        ListView list = main.findViewById(R.id.listview);
        // A null convertView makes the adapter build a fresh row, so the second item's binding is
        // checked without a layout pass.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("第二篇", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("二的内容", ((TextView) row.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void createSavesScriptAndListsIt() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.create_btn).performClick();
        // Asserts that the started intent targets ComposeActivity, then builds that activity from
        // the intent as the system would.
        ComposeActivity compose = next(main, ComposeActivity.class);
        ((EditText) compose.findViewById(R.id.title_et)).setText("新稿");
        ((EditText) compose.findViewById(R.id.description_et)).setText("新稿的内容");
        compose.findViewById(R.id.save_btn).performClick();

        // A finishing compose screen means save closed it.
        assertTrue(compose.isFinishing());
        List<ProtModel> rows = stored();
        assertEquals(1, rows.size());
        assertEquals("新稿的内容", rows.get(0).description);
        // A fresh launch reads the database again, so the new row reaches the list as well.
        assertEquals(Arrays.asList("新稿"), waitForTitles(launch(), "新稿"));
    }

    @Test
    public void createNeedsTitleAndTextAndBackSavesNothing() {
        MainActivity main = launch();
        main.findViewById(R.id.create_btn).performClick();
        ComposeActivity compose = next(main, ComposeActivity.class);
        // The title is checked first: with both fields empty the toast asks for a title, and with
        // only a title it asks for the content.
        compose.findViewById(R.id.save_btn).performClick();
        assertEquals(compose.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());

        ((EditText) compose.findViewById(R.id.title_et)).setText("只有标题");
        compose.findViewById(R.id.save_btn).performClick();
        assertEquals(compose.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());

        ((EditText) compose.findViewById(R.id.description_et)).setText("内容");
        // Leaving with both fields filled still stores nothing, so only the save button writes.
        compose.findViewById(R.id.left_layout).performClick();
        assertTrue(compose.isFinishing());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void editOpensFilledComposeAndUpdatesSameRow() throws Exception {
        long id = save("旧标题", "旧内容");
        MainActivity main = launch();
        waitForTitles(main, "旧标题");
        List<String> sheet = openSheet(main, 0);
        assertEquals(Arrays.asList("编辑", "删除", main.getString(R.string.cancel)), sheet);

        sheetButton(main, "编辑").performClick();
        ComposeActivity compose = next(main, ComposeActivity.class);
        assertEquals("旧标题", ((EditText) compose.findViewById(R.id.title_et)).getText().toString());
        assertEquals("旧内容", ((EditText) compose.findViewById(R.id.description_et)).getText().toString());
        ((EditText) compose.findViewById(R.id.description_et)).setText("新内容");
        compose.findViewById(R.id.save_btn).performClick();

        List<ProtModel> rows = stored();
        assertEquals(1, rows.size());
        // The same id and still one row show that editing updates in place.
        assertEquals(id, rows.get(0).id);
        assertEquals("新内容", rows.get(0).description);
    }

    @Test
    public void deleteRemovesRowAndCancelKeepsIt() throws Exception {
        save("留下", "甲");
        save("删掉", "乙");
        MainActivity main = launch();
        waitForTitles(main, "留下", "删掉");

        openSheet(main, 1);
        // idle runs the removal transaction, which commit only queued, before the test checks that
        // the fragment is gone.
        sheetButton(main, main.getString(R.string.cancel)).performClick();
        idle();
        assertNull(sheetFragment(main));
        openSheet(main, 1);
        sheetFragment(main).getView().performClick();   // a touch outside the buttons
        idle();
        assertNull(sheetFragment(main));
        // Neither cancel nor the outside touch deleted a row.
        assertEquals(2, stored().size());

        openSheet(main, 1);
        sheetButton(main, "删除").performClick();
        // The deletion reaches the list through the worker and the looper, so the test waits for
        // the titles.
        assertEquals(Arrays.asList("留下"), waitForTitles(main, "留下"));
        assertEquals(1, stored().size());
    }

    @Test
    public void searchListsMatchingTitlesAndEmptyBoxListsAll() throws Exception {
        save("早间新闻", "甲");
        save("晚间天气", "乙");
        save("晚间新闻", "丙");
        MainActivity main = launch();
        waitForTitles(main, "早间新闻", "晚间天气", "晚间新闻");
        EditText search = main.findViewById(R.id.search_view);
        search.setText("新闻");
        ListView list = main.findViewById(R.id.listview);
        // Waits up to about 3 s (300 × 10 ms) for the handler to hold a message with what 1000,
        // without running the looper, so the refresh is still pending when the counts are
        // compared.
        for (int n = 0; n < 300 && !main.mHandler.hasMessages(1000); n++) {
            Thread.sleep(10);
        }
        // The rows change only with the list told; else ListView throws on its next layout.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // Only the two titles that contain the search text remain, in stored order.
        assertEquals(Arrays.asList("早间新闻", "晚间新闻"), waitForTitles(main, "早间新闻", "晚间新闻"));
        search.setText("");
        // Clearing the box brings back all three rows.
        assertEquals(3, waitForTitles(main, "早间新闻", "晚间天气", "晚间新闻").size());
    }

    /** Taps the row's edit button and returns the sheet's button words. */
    private static List<String> openSheet(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.listview);
        list.getAdapter().getView(position, null, list).findViewById(R.id.edit_btn).performClick();
        // Runs the queued fragment add, so the sheet's view exists.
        idle();
        // Child 0 of the sheet's root frame is the button panel, as ActionSheet.onCreateView
        // builds it.
        ViewGroup panel = (ViewGroup) ((ViewGroup) sheetFragment(main).getView()).getChildAt(0);
        String[] words = new String[panel.getChildCount()];
        for (int n = 0; n < words.length; n++) {
            words[n] = ((Button) panel.getChildAt(n)).getText().toString();
        }
        return Arrays.asList(words);
    }

    private static Fragment sheetFragment(MainActivity main) {
        // ActionSheet adds itself at android.R.id.content, so a lookup by that container finds it,
        // or gives null once it has been removed.
        return main.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static View sheetButton(MainActivity main, String word) {
        ViewGroup panel = (ViewGroup) ((ViewGroup) sheetFragment(main).getView()).getChildAt(0);
        for (int n = 0; n < panel.getChildCount(); n++) {
            if (((Button) panel.getChildAt(n)).getText().toString().equals(word)) {
                return panel.getChildAt(n);
            }
        }
        // A missing button fails as an assertion, not as a NullPointerException.
        throw new AssertionError("no button " + word);
    }
}
