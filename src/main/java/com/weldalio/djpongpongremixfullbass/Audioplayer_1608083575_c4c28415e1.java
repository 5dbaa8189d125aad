/*
 * Ties the shared player activity to one playlist manager. The constructor hands the base class
 * the manager's class, its loaded, not-loaded and expanded broadcast actions, its expand action,
 * and this screen's arrays of files, titles, descriptions and track types in that order. Each
 * override either forwards to the manager or wraps one item in a new helper bound to this
 * activity.
 */
package com.weldalio.djpongpongremixfullbass;

import android.content.Intent;

/**
 * A player screen: its playlist comes through Audioplayer_1608083575_c4c28415e1_PlaylistManager.
 */
public class Audioplayer_1608083575_c4c28415e1 extends AudioplayerActivity {
    /** The message of the last failed fetch. */
    String downloadError;
    boolean trackInfoShown;

    public Audioplayer_1608083575_c4c28415e1() {
        super(Audioplayer_1608083575_c4c28415e1_PlaylistManager.class, Audioplayer_1608083575_c4c28415e1_PlaylistManager.PLAYLIST_LOADED_BROADCAST,
                Audioplayer_1608083575_c4c28415e1_PlaylistManager.PLAYLIST_NOT_LOADED_BROADCAST,
                Audioplayer_1608083575_c4c28415e1_PlaylistManager.PLAYLIST_EXPANDED_BROADCAST,
                Audioplayer_1608083575_c4c28415e1_PlaylistManager.ACTION_EXPAND,
                R.array.audioplayer_1608083575_c4c28415e1_files, R.array.audioplayer_1608083575_c4c28415e1_titles,
                R.array.audioplayer_1608083575_c4c28415e1_descriptions, R.array.audioplayer_1608083575_c4c28415e1_track_types);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1608083575_c4c28415e1_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        // Stored through the manager's static methods rather than a field of this activity;
        // getCurrentPlaylist reads it back the same way.
        Audioplayer_1608083575_c4c28415e1_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1608083575_c4c28415e1_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    Downloader.Callback newDownloadCallback(AudioItem item) {
        // Each call makes a new callback holding this activity and the item, so a callback always
        // knows which item its fetch was for.
        return new DownloadCallback(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new TrackInfoCallback(this, item);
    }

    @Override
    Runnable newShowTrackInfoTask(AudioItem item) {
        return new ShowTrackInfoTask(this, item);
    }

    @Override
    Runnable newUnableToGetTrackInfoTask() {
        return new UnableToGetTrackInfoTask(this);
    }
}
