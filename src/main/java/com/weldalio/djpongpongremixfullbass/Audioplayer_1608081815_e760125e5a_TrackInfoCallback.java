/*
 * Shows a track's ID3 tags once they are read: it closes the progress dialog, copies the title and
 * path from the item and the artist, album and genre from the tags, then rebuilds and opens dialog
 * 2.
 */
package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608081815_e760125e5a_TrackInfoCallback
implements TrackInfoListener {
    final Audioplayer_1608081815_e760125e5a activity;
    final AudioItem item;

    Audioplayer_1608081815_e760125e5a_TrackInfoCallback(Audioplayer_1608081815_e760125e5a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo details) {
        this.activity.removeDialog(3);
        this.activity.hideProgress();
        this.activity.infoTitle = this.item.title;
        // A null details resets these three fields to empty, so an earlier track's values don't
        // remain.
        if (details != null) {
            this.activity.infoArtist = details.artist;
            this.activity.infoAlbum = details.album;
            this.activity.infoGenre = details.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        this.activity.updateTrackInfo();
        this.activity.infoDialogShown = true;
        this.activity.refreshViews();
        this.activity.showDialog(2);
    }
}
