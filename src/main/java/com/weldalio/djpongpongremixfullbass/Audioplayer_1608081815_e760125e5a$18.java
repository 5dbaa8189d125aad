package com.weldalio.djpongpongremixfullbass;

/**
 * Runs when no details are available; it shows only the item's title and path.
 */
final class Audioplayer_1608081815_e760125e5a$18
implements Runnable {
    final Audioplayer_1608081815_e760125e5a this$0;
    final AudioItem item;

    Audioplayer_1608081815_e760125e5a$18(Audioplayer_1608081815_e760125e5a audioplayer_1608081815_e760125e5a, AudioItem audioItem) {
        this.this$0 = audioplayer_1608081815_e760125e5a;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1608081815_e760125e5a.access$5300(this.this$0);
        Audioplayer_1608081815_e760125e5a.access$5500(this.this$0);
        this.this$0.infoTitle = this.item.title;
        // The other fields are cleared so a previous item's values are not shown for this one.
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.item.path;
        Audioplayer_1608081815_e760125e5a.access$5100(this.this$0);
        this.this$0.infoDialogShown = true;
        this.this$0.showDialog(2);
    }
}
