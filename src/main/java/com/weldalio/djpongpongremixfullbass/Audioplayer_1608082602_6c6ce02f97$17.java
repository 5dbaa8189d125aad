package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608082602_6c6ce02f97$17 implements TrackInfoListener {
    final Audioplayer_1608082602_6c6ce02f97 audioplayer;
    final AudioItem item;

    Audioplayer_1608082602_6c6ce02f97$17(Audioplayer_1608082602_6c6ce02f97 this$0, AudioItem audioItem) {
        audioplayer = this$0;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Null details leave artist, album and genre empty rather than null. The comment is always
        // cleared. All fields are filled before dialog 2 is shown.
        audioplayer.removeDialog(3);
        Audioplayer_1608082602_6c6ce02f97.access$5300(audioplayer);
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
        Audioplayer_1608082602_6c6ce02f97.access$5100(audioplayer);
        audioplayer.trackInfoLoaded = true;
        Audioplayer_1608082602_6c6ce02f97.access$5500(audioplayer);
        audioplayer.showDialog(2);
    }
}
