/*
 * Opens every launcher screen of this app in turn and checks it. For each one it builds the
 * activity from a launcher-style intent and runs the services that were started. It then checks
 * that the track list holds two items and that the progress view is gone. It prints the title and
 * the laid-out rows, and saves a PNG of the window under target/screens.
 */
package com.weldalio.djpongpongremixfullbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts each player screen from its launcher intent, runs the services it starts and prints what
 * it shows: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void eachLauncherScreenOpensWithItsPlaylist() throws Exception {
        // setPackage limits the query to this app's own launcher entries, so the expected count of
        // four is not affected by other installed apps.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppRunner.context().getPackageName());
        List<ResolveInfo> screens = AppRunner.context().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(4, screens.size());
        for (ResolveInfo screen : screens) {
            // Copying the launcher intent keeps ACTION_MAIN and CATEGORY_LAUNCHER, and adding the
            // class name makes it explicit for this one screen.
            Intent intent = new Intent(launcher).setClassName(AppRunner.context(), screen.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.activityInfo.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the services only after setup, so their results are in place before the list
            // and progress checks.
            AppRunner.runStartedServices();
            RecyclerView tracks = activity.findViewById(R.id.tracks);
            assertEquals(2, tracks.getAdapter().getItemCount());
            System.out.println("== " + activity.getTitle());
            // Child count covers only the rows laid out, which may be fewer than the adapter's two
            // items.
            for (int i = 0; i < tracks.getChildCount(); i++) {
                System.out.println("  " + ((TextView) tracks.getChildAt(i)).getText());
            }
            assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
            View window = activity.getWindow().getDecorView();
            // A zero-sized decor view would make createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File file = new File("target/screens", type.getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  pictured in " + file);
        }
    }
}
