/*
 * Shows a picked track's info when its fetched bytes carry no readable tags: it closes the
 * progress dialog, fills the info fields from the item alone, and opens dialog 2.
 */
package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608081815_e760125e5a_ShowTrackInfoTask
implements Runnable {
    final Audioplayer_1608081815_e760125e5a activity;
    final AudioItem item;

    Audioplayer_1608081815_e760125e5a_ShowTrackInfoTask(Audioplayer_1608081815_e760125e5a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // removeDialog drops dialog 3, so the next pick's showDialog(3) builds it anew.
        this.activity.removeDialog(3);
        this.activity.hideProgress();
        this.activity.refreshViews();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        // This must follow the field writes, since it builds dialog 2's text from them.
        this.activity.updateTrackInfo();
        this.activity.infoDialogShown = true;
        this.activity.showDialog(2);
    }
}
