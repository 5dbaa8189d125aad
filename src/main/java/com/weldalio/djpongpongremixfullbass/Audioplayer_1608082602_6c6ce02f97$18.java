package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608082602_6c6ce02f97$18 implements Runnable {
    final Audioplayer_1608082602_6c6ce02f97 audioplayer;
    final AudioItem item;

    Audioplayer_1608082602_6c6ce02f97$18(Audioplayer_1608082602_6c6ce02f97 this$0, AudioItem audioItem) {
        audioplayer = this$0;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Same outcome as a details callback with no details, except access$5500 runs before the
        // fields are filled. Title and description still come from the item.
        audioplayer.removeDialog(3);
        Audioplayer_1608082602_6c6ce02f97.access$5300(audioplayer);
        Audioplayer_1608082602_6c6ce02f97.access$5500(audioplayer);
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoDescription = item.description;
        Audioplayer_1608082602_6c6ce02f97.access$5100(audioplayer);
        audioplayer.trackInfoLoaded = true;
        audioplayer.showDialog(2);
    }
}
