/*
 * Finds the launcher activity from the package's launch intent, takes it through setup and lets
 * background work finish. It then prints the title, the grid's item count and each laid-out
 * thumbnail's size and state. Native graphics mode makes drawing the decor view produce real
 * pixels for the saved PNG.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does and shows what its first screen holds: prints the title and
 * the thumbnails, and saves a picture of the window to target/app-start.png. Not a test of a job:
 * run it with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent's component names the activity a launcher would open.
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume until it is visible.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Real sleeps between idles, about 2 s in all, give thumbnail decodes on the AsyncTask
        // thread pool time to finish. Each idle then runs the results they have posted to the main
        // looper.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
        RecyclerView grid = activity.findViewById(R.id.recycler);
        System.out.println("Thumbnails: " + grid.getAdapter().getItemCount());
        // Only laid-out children are listed, which can be fewer than the adapter's count.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            System.out.println("  " + (i + 1) + ": " + thumbnail.getWidth() + "x" + thumbnail.getHeight()
                    + (((android.widget.ImageView) thumbnail).getDrawable() != null ? ", shown" : ", empty"));
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
