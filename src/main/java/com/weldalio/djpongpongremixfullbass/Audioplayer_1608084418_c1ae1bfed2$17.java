package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608084418_c1ae1bfed2$17 implements TrackInfoListener {
    final /*synthetic*/ Audioplayer_1608084418_c1ae1bfed2 this$0;
    final /*synthetic*/ AudioItem val$item;

    Audioplayer_1608084418_c1ae1bfed2$17(Audioplayer_1608084418_c1ae1bfed2 paramAudioPlayer, AudioItem paramAudioItem) {
        this.this$0 = paramAudioPlayer;
        this.val$item = paramAudioItem;
    }

    /**
     * paramTrackInfo may be null. In that case artist, album and genre are reset to empty, so no
     * values from an earlier item remain. Title and path always come from the item, and the
     * comment is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1608084418_c1ae1bfed2.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        if (paramTrackInfo != null) {
            this.this$0.infoArtist = paramTrackInfo.artist;
            this.this$0.infoAlbum = paramTrackInfo.album;
            this.this$0.infoGenre = paramTrackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$item.path;
        Audioplayer_1608084418_c1ae1bfed2.access$5100(this.this$0);
        this.this$0.trackInfoLoaded = true;
        Audioplayer_1608084418_c1ae1bfed2.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
