/*
 * Wires the player activity to its own playlist manager and arrays, and shares state with its
 * helpers. The download callback stores IO and HTTP status messages in errorMessage and passes
 * results to onDownloadResult. The track-info callback and the show task fill the info fields, set
 * trackInfoLoaded and show dialog 2. The failure task only removes dialog 3 and shows a toast.
 */
package com.weldalio.djpongpongremixfullbass;

import android.content.Intent;

/**
 * A player screen: its playlist comes through Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.
 */
public class Audioplayer_1608084418_c1ae1bfed2 extends AudioplayerActivity {
    /** The message of the last failed fetch. */
    String errorMessage;
    /**
     * Set to true by both success paths, after updateTrackInfo; the failure task leaves it as it
     * was.
     */
    boolean trackInfoLoaded;

    public Audioplayer_1608084418_c1ae1bfed2() {
        super(Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.class, Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.ACTION_COMPLETED_LOADING,
                Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED,
                Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.ACTION_COMPLETED_EXPANDING,
                Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.ACTION_EXPAND,
                R.array.audioplayer_1608084418_c1ae1bfed2_files, R.array.audioplayer_1608084418_c1ae1bfed2_titles,
                R.array.audioplayer_1608084418_c1ae1bfed2_descriptions, R.array.audioplayer_1608084418_c1ae1bfed2_track_types);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    Downloader.Callback newDownloadCallback(AudioItem item) {
        // A new callback for each fetch, so its result reaches onDownloadResult with the right
        // item.
        return new Audioplayer_1608084418_c1ae1bfed2_DownloadCallback(this, item);
    }

    @Override
    TrackInfoListener newTrackInfoListener(AudioItem item) {
        return new Audioplayer_1608084418_c1ae1bfed2_TrackInfoCallback(this, item);
    }

    @Override
    Runnable newShowTrackInfoTask(AudioItem item) {
        return new Audioplayer_1608084418_c1ae1bfed2_ShowTrackInfoTask(this, item);
    }

    @Override
    Runnable newUnableToGetTrackInfoTask() {
        // Used when track info can't be had; it closes dialog 3 without filling any info field.
        return new Audioplayer_1608084418_c1ae1bfed2_UnableToGetTrackInfoTask(this);
    }

}
