/*
 * Receives track metadata for an item and fills the activity's info fields, taking artist, album
 * and year from the result when one is given. It then marks track info as shown, refreshes the
 * views and shows dialog 2.
 */
package com.weldalio.djpongpongremixfullbass;

    final class TrackInfoCallback
        implements TrackInfoListener
    {

        @Override
        public final void onTrackInfo(TrackInfo trackinfo)
        {
            activity.removeDialog(3);
            activity.hideProgress();
            activity.infoTitle = item.title;
            // A null result still opens the dialog, with these three fields set to empty strings
            // rather than left at earlier values.
            if (trackinfo != null)
            {
                activity.infoArtist = trackinfo.artist;
                activity.infoAlbum = trackinfo.album;
                activity.infoYear = trackinfo.year;
            } else
            {
                activity.infoArtist = "";
                activity.infoAlbum = "";
                activity.infoYear = "";
            }
            activity.infoComment = "";
            activity.infoPath = item.path;
            activity.updateTrackInfo();
            activity.trackInfoShown = true;
            activity.refreshViews();
            activity.showDialog(2);
        }

        final Audioplayer_1608083575_c4c28415e1 activity;
        final AudioItem item;

        TrackInfoCallback(Audioplayer_1608083575_c4c28415e1 activity, AudioItem audioitem)
        {
            this.activity = activity;
            item = audioitem;
        }
    }
