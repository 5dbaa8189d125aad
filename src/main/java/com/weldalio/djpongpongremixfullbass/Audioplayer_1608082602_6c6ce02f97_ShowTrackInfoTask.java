package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608082602_6c6ce02f97_ShowTrackInfoTask implements Runnable {
    final Audioplayer_1608082602_6c6ce02f97 audioplayer;
    final AudioItem item;

    Audioplayer_1608082602_6c6ce02f97_ShowTrackInfoTask(Audioplayer_1608082602_6c6ce02f97 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same outcome as a details callback with no details, except refreshViews runs before the
        // fields are filled. Title and description still come from the item.
        audioplayer.removeDialog(3);
        audioplayer.hideProgress();
        audioplayer.refreshViews();
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoDescription = item.description;
        audioplayer.updateTrackInfo();
        audioplayer.trackInfoLoaded = true;
        audioplayer.showDialog(2);
    }
}
