/*
 * Binds the shared player screen to its own playlist manager. The constructor passes the manager
 * class, its three broadcast actions, its expand action and four resource arrays. Each override
 * either forwards to that manager or builds this screen's callback or task for one track. Those
 * callbacks write trackInfoError and infoDialogShown back into this activity.
 */
package com.weldalio.djpongpongremixfullbass;

import android.content.Intent;

/**
 * A player screen: its playlist comes through Audioplayer_1608081815_e760125e5a_PlaylistManager.
 */
public class Audioplayer_1608081815_e760125e5a extends AudioplayerActivity {
    /** The message of the last failed fetch. */
    String trackInfoError;
    /**
     * Set true by this screen's info tasks just before dialog 2 is shown.
     */
    boolean infoDialogShown;

    public Audioplayer_1608081815_e760125e5a() {
        // The array order matters: the base class sends them by position as files, titles,
        // descriptions and track types.
        super(Audioplayer_1608081815_e760125e5a_PlaylistManager.class, Audioplayer_1608081815_e760125e5a_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1608081815_e760125e5a_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1608081815_e760125e5a_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED,
                Audioplayer_1608081815_e760125e5a_PlaylistManager.ACTION_EXPAND,
                R.array.audioplayer_1608081815_e760125e5a_files, R.array.audioplayer_1608081815_e760125e5a_titles,
                R.array.audioplayer_1608081815_e760125e5a_descriptions, R.array.audioplayer_1608081815_e760125e5a_track_types);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1608081815_e760125e5a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1608081815_e760125e5a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1608081815_e760125e5a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.Callback newDownloadCallback(AudioItem item) {
        return new Audioplayer_1608081815_e760125e5a_DownloadCallback(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1608081815_e760125e5a_TrackInfoCallback(this, item);
    }

    @Override
    Runnable newShowTrackInfoTask(AudioItem item) {
        return new Audioplayer_1608081815_e760125e5a_ShowTrackInfoTask(this, item);
    }

    @Override
    Runnable newUnableToGetTrackInfoTask() {
        return new Audioplayer_1608081815_e760125e5a_UnableToGetTrackInfoTask(this);
    }

}
