package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608084418_c1ae1bfed2_TrackInfoCallback implements TrackInfoListener {
    final Audioplayer_1608084418_c1ae1bfed2 activity;
    final AudioItem item;

    Audioplayer_1608084418_c1ae1bfed2_TrackInfoCallback(Audioplayer_1608084418_c1ae1bfed2 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * info may be null. In that case artist, album and genre are reset to empty, so no
     * values from an earlier item remain. Title and path always come from the item, and the
     * comment is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.hideProgress();
        this.activity.infoTitle = this.item.title;
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
            this.activity.infoGenre = info.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        this.activity.updateTrackInfo();
        this.activity.trackInfoLoaded = true;
        this.activity.refreshViews();
        this.activity.showDialog(2);
    }
}
