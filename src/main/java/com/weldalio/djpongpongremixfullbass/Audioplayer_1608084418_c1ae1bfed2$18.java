package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608084418_c1ae1bfed2$18 implements Runnable {
    final /*synthetic*/ Audioplayer_1608084418_c1ae1bfed2 this$0;
    final /*synthetic*/ AudioItem val$item;

    Audioplayer_1608084418_c1ae1bfed2$18(Audioplayer_1608084418_c1ae1bfed2 paramAudioPlayer, AudioItem paramAudioItem) {
        this.this$0 = paramAudioPlayer;
        this.val$item = paramAudioItem;
    }

    /**
     * Shows the same dialog as the track info callback, but with only the item's title and path.
     * Artist, album, genre and comment are emptied.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1608084418_c1ae1bfed2.access$5300(this.this$0);
        Audioplayer_1608084418_c1ae1bfed2.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$item.path;
        Audioplayer_1608084418_c1ae1bfed2.access$5100(this.this$0);
        this.this$0.trackInfoLoaded = true;
        this.this$0.showDialog(2);
    }
}
