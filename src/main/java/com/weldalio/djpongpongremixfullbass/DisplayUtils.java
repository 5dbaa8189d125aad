package com.weldalio.djpongpongremixfullbass;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;

/**
 * Screen facts and the grid setting for ColumnGridLayoutManager.
 */
final class DisplayUtils {
    /** The app setting that lets the grid adjust its columns; on unless turned off. */
    static final String KEY_ADJUST_COLUMNS = "adjust_columns";

    private DisplayUtils() {
    }

    /**
     * The screen's width in portrait: its smaller side, in pixels.
     */
    static int getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    static boolean canAdjustColumns(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ADJUST_COLUMNS, true);
    }
}
