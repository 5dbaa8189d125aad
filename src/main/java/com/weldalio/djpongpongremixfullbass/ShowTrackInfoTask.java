/*
 * Shows track info for one item using only its title and path. It clears artist, album, year and
 * comment, after dismissing dialog 3 and the progress indicator.
 */
package com.weldalio.djpongpongremixfullbass;

    final class ShowTrackInfoTask
        implements Runnable
    {

        @Override
        public final void run()
        {
            activity.removeDialog(3);
            activity.hideProgress();
            activity.refreshViews();
            activity.infoTitle = item.title;
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
            activity.infoComment = "";
            activity.infoPath = item.path;
            // All info fields are assigned before updateTrackInfo() and showDialog(2) run, and
            // both calls come last.
            activity.updateTrackInfo();
            activity.trackInfoShown = true;
            activity.showDialog(2);
        }

        final Audioplayer_1608083575_c4c28415e1 activity;
        final AudioItem item;

        ShowTrackInfoTask(Audioplayer_1608083575_c4c28415e1 activity, AudioItem audioitem)
        {
            this.activity = activity;
            item = audioitem;
        }
    }
