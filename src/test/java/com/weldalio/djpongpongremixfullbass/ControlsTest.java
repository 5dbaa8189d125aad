/*
 * Checks the column count ColumnGridLayoutManager settles on for the width of its RecyclerView,
 * with the column-adjust setting on and off. Also checks that CustomCheckboxPreference lets its
 * title wrap once bound. The mdpi qualifier makes one dp one pixel, so widths given in pixels line
 * up with the 1080dp-wide screen.
 */
package com.weldalio.djpongpongremixfullbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The track grid's columns and the wrapping check box preference, as their hosts use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class ControlsTest {
    /** Lays out a grid asking for three columns in a RecyclerView the given width. */
    private static ColumnGridLayoutManager layOut(int width) {
        // Right after construction the count is the three asked for; the change is checked only
        // after the main looper has been idled and layout has run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        ColumnGridLayoutManager columns = new ColumnGridLayoutManager(activity, 3);
        grid.setLayoutManager(columns);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(grid, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(frame);
        assertEquals(3, columns.getSpanCount());
        AppRunner.idleMain();
        return columns;
    }

    @Test
    public void gridPicksTheColumnsClosestToAThirdOfTheScreen() {
        // 1800 px gives 5 columns and the full 1080 px width keeps 3; removing and re-adding the
        // same RecyclerView must leave the count at 5.
        ColumnGridLayoutManager wide = layOut(1800);
        assertEquals(5, wide.getSpanCount());
        RecyclerView grid = wide.recyclerView.get();
        ViewGroup frame = (ViewGroup) grid.getParent();
        frame.removeView(grid);
        frame.addView(grid);
        AppRunner.idleMain();
        assertEquals(5, wide.getSpanCount());
        assertEquals(3, layOut(1080).getSpanCount());
    }

    @Test
    public void gridKeepsTheAskedColumnsWhenTheSettingIsOff() {
        PreferenceManager.getDefaultSharedPreferences(AppRunner.context()).edit()
                .putBoolean(DisplayUtils.KEY_ADJUST_COLUMNS, false).commit();
        assertEquals(3, layOut(1800).getSpanCount());
    }

    @Test
    public void preferenceTitleWraps() {
        CustomCheckboxPreference preference = new CustomCheckboxPreference(AppRunner.context());
        preference.setTitle("Fit the number of track columns to the width of the screen");
        PreferenceViewHolder holder = PreferenceViewHolder.createInstanceForTests(LayoutInflater.from(AppRunner.context())
                .inflate(preference.getLayoutResource(), new FrameLayout(AppRunner.context()), false));
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        // Forced to a single line first, so the assertion below shows that binding lifts the
        // one-line limit.
        title.setSingleLine(true);

        preference.onBindViewHolder(holder);

        assertEquals("Fit the number of track columns to the width of the screen", title.getText().toString());
        assertNotEquals(1, title.getMaxLines());
    }
}
