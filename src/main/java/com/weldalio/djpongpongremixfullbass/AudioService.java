package com.weldalio.djpongpongremixfullbass;

/**
 * The player's side of the playlist managers: it keeps the playlists they hand it.
 */
final class AudioService {
    /** The playlist last loaded from a file. */
    static volatile Playlist playlist;
    /** The unexpanded playlist of the last expansion. */
    static volatile Playlist originalPlaylist;

    private AudioService() {
    }

    static void onPlaylistLoaded(Playlist loadedPlaylist) {
        playlist = loadedPlaylist;
    }

    static void onPlaylistExpanded(Playlist unexpandedPlaylist) {
        originalPlaylist = unexpandedPlaylist;
    }
}
