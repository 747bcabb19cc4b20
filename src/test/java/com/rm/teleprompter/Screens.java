package com.rm.teleprompter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.rm.teleprompter.db.DBHelper;
import com.rm.teleprompter.db.ProtModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: saving scripts, starting screens the way Android does, and waiting for the list. */
final class Screens {

    static long save(String title, String description) {
        ProtModel model = new ProtModel();
        model.title = title;
        model.description = description;
        // Returns the new row's id, which tests compare against after an edit.
        return new DBHelper(RuntimeEnvironment.getApplication()).insert(model);
    }

    /** Starts MainActivity from the manifest's launcher entry. */
    static MainActivity launch() {
        // Goes through the launcher intent so the manifest entry is exercised too.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start and resume.
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts the screen that the given activity asked for last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the last started activity is of the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list is filled on a worker thread and refreshed through the main looper: waits for that. */
    static List<String> waitForTitles(Activity main, String... expected) throws InterruptedException {
        ListView list = main.findViewById(R.id.listview);
        List<String> titles = new ArrayList<>();
        // Up to 300 tries of 10 ms, about 3 s; on timeout the titles last seen are returned, so
        // the caller's assertion shows them.
        for (int n = 0; n < 300; n++) {
            idle();
            titles.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                titles.add(((ProtModel) list.getAdapter().getItem(i)).title);
            }
            // The order counts: List.equals compares element by element.
            if (titles.equals(List.of(expected))) {
                break;
            }
            Thread.sleep(10);
        }
        return titles;
    }

    /** Saves a script and opens it with a tap on its row of the list. */
    static ScrollActivity play(String title, String description) throws InterruptedException {
        save(title, description);
        MainActivity main = launch();
        waitForTitles(main, title);
        ListView list = main.findViewById(R.id.listview);
        // Clicks position 0, which is the only row when the database holds just this script.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(main, ScrollActivity.class);
    }

    /** Runs the main looper until the view has moved one scroll step, and returns that step. */
    static float step(View view) {
        float before = view.getTranslationY();
        // Runs at most 20 tasks; returns 0 if the view never moved.
        for (int n = 0; n < 20 && view.getTranslationY() == before; n++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return view.getTranslationY() - before;
    }

    static List<ProtModel> stored() {
        return new DBHelper(RuntimeEnvironment.getApplication()).queryAll();
    }
}
