package com.weldalio.djpongpongremixfullbass;

/**
 * Bound to one item, so the result is applied to the item the request was made for.
 */
final class Audioplayer_1608081815_e760125e5a$16
implements Downloader.Callback {
    final Audioplayer_1608081815_e760125e5a this$0;
    final AudioItem item;

    Audioplayer_1608081815_e760125e5a$16(Audioplayer_1608081815_e760125e5a audioplayer_1608081815_e760125e5a, AudioItem audioItem) {
        this.this$0 = audioplayer_1608081815_e760125e5a;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult result) {
        Audioplayer_1608081815_e760125e5a.access$3300(this.this$0, this.item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 store the message; all other error codes are ignored.
        if (code == -3 || code == -1) {
            this.this$0.trackInfoError = message;
        }
    }
}
