/*
 * Runs on the UI thread when a track fetch fails: it removes progress dialog 3 and shows a long
 * toast.
 */
package com.weldalio.djpongpongremixfullbass;

import android.widget.Toast;

/**
 * Shown when track info cannot be fetched.
 */
final class Audioplayer_1608081815_e760125e5a_UnableToGetTrackInfoTask
implements Runnable {
    final Audioplayer_1608081815_e760125e5a activity;

    Audioplayer_1608081815_e760125e5a_UnableToGetTrackInfoTask(Audioplayer_1608081815_e760125e5a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // removeDialog also discards the dialog, so the next pick builds a fresh one.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
