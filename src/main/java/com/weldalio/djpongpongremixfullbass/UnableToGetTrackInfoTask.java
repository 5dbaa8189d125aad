package com.weldalio.djpongpongremixfullbass;

import android.widget.Toast;

    /**
     * Closes dialog 3 and reports the failure with a toast.
     */
    final class UnableToGetTrackInfoTask
        implements Runnable
    {

        @Override
        public final void run()
        {
            activity.removeDialog(3);
            // A duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
        }

        final Audioplayer_1608083575_c4c28415e1 activity;

        UnableToGetTrackInfoTask(Audioplayer_1608083575_c4c28415e1 activity)
        {
            this.activity = activity;
        }
    }
