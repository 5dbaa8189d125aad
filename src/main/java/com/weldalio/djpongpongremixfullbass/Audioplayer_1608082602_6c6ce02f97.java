/*
 * Binds the shared player screen to its own playlist manager, which keeps the current playlist
 * through setLastPlaylist and getLastPlaylist. The constructor passes the manager class, its
 * broadcast and expand actions, and four resource arrays. The remaining overrides build this
 * screen's per-track callbacks and tasks, which write infoError and trackInfoLoaded back here.
 */
package com.weldalio.djpongpongremixfullbass;

import android.content.Intent;

/**
 * A player screen: its playlist comes through Audioplayer_1608082602_6c6ce02f97_PlaylistManager.
 */
public class Audioplayer_1608082602_6c6ce02f97 extends AudioplayerActivity {
    /** The message of the last failed fetch. */
    String infoError;
    /**
     * Set true by this screen's info tasks once dialog 2 holds a track's details.
     */
    boolean trackInfoLoaded;

    public Audioplayer_1608082602_6c6ce02f97() {
        // The base class sends the arrays by position as files, titles, descriptions and track
        // types, so their order must stay.
        super(Audioplayer_1608082602_6c6ce02f97_PlaylistManager.class, Audioplayer_1608082602_6c6ce02f97_PlaylistManager.ACTION_BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1608082602_6c6ce02f97_PlaylistManager.ACTION_BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1608082602_6c6ce02f97_PlaylistManager.ACTION_BROADCAST_PLAYLIST_EXPANDED,
                Audioplayer_1608082602_6c6ce02f97_PlaylistManager.ACTION_EXPAND,
                R.array.audioplayer_1608082602_6c6ce02f97_files, R.array.audioplayer_1608082602_6c6ce02f97_titles,
                R.array.audioplayer_1608082602_6c6ce02f97_descriptions, R.array.audioplayer_1608082602_6c6ce02f97_track_types);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1608082602_6c6ce02f97_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1608082602_6c6ce02f97_PlaylistManager.setLastPlaylist(playlist);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1608082602_6c6ce02f97_PlaylistManager.getLastPlaylist();
    }

    @Override
    Downloader.Callback newDownloadCallback(AudioItem item) {
        return new Audioplayer_1608082602_6c6ce02f97_DownloadCallback(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1608082602_6c6ce02f97_TrackInfoCallback(this, item);
    }

    @Override
    Runnable newShowTrackInfoTask(AudioItem item) {
        return new Audioplayer_1608082602_6c6ce02f97_ShowTrackInfoTask(this, item);
    }

    @Override
    Runnable newUnableToGetTrackInfoTask() {
        return new Audioplayer_1608082602_6c6ce02f97_UnableToGetTrackInfoTask(this);
    }

}
