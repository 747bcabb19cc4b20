package com.rm.teleprompter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.rm.teleprompter.db.DBHelper;
import com.rm.teleprompter.db.ProtModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric standing in for the device (not a test; left out of the
 * default run): saves the README's example script, starts the manifest's MAIN/LAUNCHER activity,
 * writes a picture of its screen to target/start.png and prints the titles that the list shows.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProtModel example = new ProtModel();
        example.title = "开场白";
        example.description = "各位好，欢迎收看今天的节目。";
        new DBHelper(app).insert(example);
        // Counts every saved row, not only the example, so the wait below ends once the list shows
        // all of them.
        int saved = new DBHelper(app).queryAll().size();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so it follows the manifest; asSubclass throws if
        // that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // The list is filled on a worker thread, then refreshed through the main looper.
        for (int n = 0; n < 500 && list.getAdapter().getCount() < saved; n++) {
            Thread.sleep(10);
            // Sleeping lets the worker finish; idling runs the refresh it posted. After 500
            // passes, about five seconds, this stops waiting without failing.
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view has a size only after setup() has laid it out; a zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            // The adapter's items must be ProtModel, or this cast throws.
            System.out.println("title: " + ((ProtModel) list.getAdapter().getItem(n)).title);
        }
    }
}
