package com.weldalio.djpongpongremixfullbass;

/**
 * Fills the info fields for one item from its looked-up details.
 */
final class Audioplayer_1608081815_e760125e5a$17
implements TrackInfoListener {
    final Audioplayer_1608081815_e760125e5a this$0;
    final AudioItem item;

    Audioplayer_1608081815_e760125e5a$17(Audioplayer_1608081815_e760125e5a audioplayer_1608081815_e760125e5a, AudioItem audioItem) {
        this.this$0 = audioplayer_1608081815_e760125e5a;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo details) {
        this.this$0.removeDialog(3);
        Audioplayer_1608081815_e760125e5a.access$5300(this.this$0);
        this.this$0.infoTitle = this.item.title;
        // With null details, artist, album and genre are set to empty strings, so values from an
        // earlier item never show.
        if (details != null) {
            this.this$0.infoArtist = details.artist;
            this.this$0.infoAlbum = details.album;
            this.this$0.infoGenre = details.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        // The comment is always cleared, whatever details contain.
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.item.path;
        Audioplayer_1608081815_e760125e5a.access$5100(this.this$0);
        this.this$0.infoDialogShown = true;
        Audioplayer_1608081815_e760125e5a.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
