/*
 * Used when a fetched track has no readable tags: it closes dialog 3, shows the item's title and
 * path with artist, album, genre and comment cleared, and opens dialog 2.
 */
package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608084418_c1ae1bfed2_ShowTrackInfoTask implements Runnable {
    final Audioplayer_1608084418_c1ae1bfed2 activity;
    final AudioItem item;

    Audioplayer_1608084418_c1ae1bfed2_ShowTrackInfoTask(Audioplayer_1608084418_c1ae1bfed2 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.hideProgress();
        this.activity.refreshViews();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        // This runs after the fields are set, since it builds dialog 2's text from them.
        this.activity.updateTrackInfo();
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}
