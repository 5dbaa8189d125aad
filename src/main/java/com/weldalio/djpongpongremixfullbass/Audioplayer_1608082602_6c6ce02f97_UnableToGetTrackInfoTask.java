/*
 * Runs when a track's info could not be read for this player: it removes dialog 3 and shows the
 * unable_to_get_track_info text as a long toast.
 */
package com.weldalio.djpongpongremixfullbass;

import android.widget.Toast;

final class Audioplayer_1608082602_6c6ce02f97_UnableToGetTrackInfoTask implements Runnable {
    final Audioplayer_1608082602_6c6ce02f97 audioplayer;

    Audioplayer_1608082602_6c6ce02f97_UnableToGetTrackInfoTask(Audioplayer_1608082602_6c6ce02f97 audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        // Failure path: the info fields and trackInfoLoaded are left unchanged.
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
