package com.weldalio.djpongpongremixfullbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts each player screen from its launcher intent, runs the services it starts and prints what
 * it shows: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void eachLauncherScreenOpensWithItsPlaylist() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppRunner.context().getPackageName());
        List<ResolveInfo> screens = AppRunner.context().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(4, screens.size());
        for (ResolveInfo screen : screens) {
            Intent intent = new Intent(launcher).setClassName(AppRunner.context(), screen.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.activityInfo.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            AppRunner.runStartedServices();
            RecyclerView tracks = activity.findViewById(R.id.tracks);
            assertEquals(2, tracks.getAdapter().getItemCount());
            System.out.println("== " + activity.getTitle());
            for (int i = 0; i < tracks.getChildCount(); i++) {
                System.out.println("  " + ((TextView) tracks.getChildAt(i)).getText());
            }
            assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        }
    }
}
