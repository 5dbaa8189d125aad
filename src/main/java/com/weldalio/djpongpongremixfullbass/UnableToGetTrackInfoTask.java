/*
 * Dismisses dialog 3 and shows a long toast saying track info could not be retrieved; no other
 * activity state changes.
 */
package com.weldalio.djpongpongremixfullbass;

import android.widget.Toast;

    final class UnableToGetTrackInfoTask
        implements Runnable
    {

        @Override
        public final void run()
        {
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        final Audioplayer_1608083575_c4c28415e1 activity;

        UnableToGetTrackInfoTask(Audioplayer_1608083575_c4c28415e1 activity)
        {
            this.activity = activity;
        }
    }
