/*
 * Runs on the UI thread once a fetched track's tags are read. It copies the item's title and
 * description and the tags' artist, album and genre into this screen's info fields, then rebuilds
 * and shows dialog 2.
 */
package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608082602_6c6ce02f97_TrackInfoCallback implements TrackInfoListener {
    final Audioplayer_1608082602_6c6ce02f97 audioplayer;
    final AudioItem item;

    Audioplayer_1608082602_6c6ce02f97_TrackInfoCallback(Audioplayer_1608082602_6c6ce02f97 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Null details leave artist, album and genre empty rather than null. The comment is always
        // cleared. All fields are filled before dialog 2 is shown.
        audioplayer.removeDialog(3);
        audioplayer.hideProgress();
        audioplayer.infoTitle = item.title;
        if (info != null) {
            audioplayer.infoArtist = info.artist;
            audioplayer.infoAlbum = info.album;
            audioplayer.infoGenre = info.genre;
        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }
        audioplayer.infoComment = "";
        audioplayer.infoDescription = item.description;
        // This runs before showDialog so that both a new dialog and a reused one show this track's
        // text. infoComment is not among the lines it builds.
        audioplayer.updateTrackInfo();
        audioplayer.trackInfoLoaded = true;
        audioplayer.refreshViews();
        audioplayer.showDialog(2);
    }
}
