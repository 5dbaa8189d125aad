/*
 * Failure step for a track-info lookup: it removes dialog 3 and shows a long toast, and the info
 * fields and trackInfoLoaded keep their values.
 */
package com.weldalio.djpongpongremixfullbass;

import android.widget.Toast;

final class Audioplayer_1608084418_c1ae1bfed2_UnableToGetTrackInfoTask implements Runnable {
    final Audioplayer_1608084418_c1ae1bfed2 activity;

    Audioplayer_1608084418_c1ae1bfed2_UnableToGetTrackInfoTask(Audioplayer_1608084418_c1ae1bfed2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
