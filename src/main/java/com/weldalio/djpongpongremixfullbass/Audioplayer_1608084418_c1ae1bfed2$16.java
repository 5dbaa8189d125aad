package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608084418_c1ae1bfed2$16 implements Downloader.Callback {
    final /*synthetic*/ Audioplayer_1608084418_c1ae1bfed2 this$0;
    final /*synthetic*/ AudioItem val$item;

    Audioplayer_1608084418_c1ae1bfed2$16(Audioplayer_1608084418_c1ae1bfed2 paramAudioPlayer, AudioItem paramAudioItem) {
        this.this$0 = paramAudioPlayer;
        this.val$item = paramAudioItem;
    }

    @Override
    public final void onResult(DownloadResult paramTrackData) {
        Audioplayer_1608084418_c1ae1bfed2.access$3300(this.this$0, this.val$item, paramTrackData);
    }

    @Override
    public final void onStatus(String paramString, int i) {
        // Only codes -1 and -3 record the message; -3 falls through to the last line. Any other
        // code leaves errorMessage unchanged.
        switch (i) {
            default:
                return;
            case -1:
                this.this$0.errorMessage = paramString;
                return;
            case -3:
        }
        this.this$0.errorMessage = paramString;
    }
}
