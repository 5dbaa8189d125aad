package com.weldalio.djpongpongremixfullbass;

/**
 * Relays track info for one item to the player.
 */
final class Audioplayer_1608082602_6c6ce02f97$16 implements Downloader.Callback {
    final Audioplayer_1608082602_6c6ce02f97 audioplayer;
    final AudioItem item;

    Audioplayer_1608082602_6c6ce02f97$16(Audioplayer_1608082602_6c6ce02f97 this$0, AudioItem audioItem) {
        audioplayer = this$0;
        item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult info) {
        Audioplayer_1608082602_6c6ce02f97.access$3300(audioplayer, item, info);
    }

    @Override
    public final void onStatus(String mess, int error) {
        // Only codes -3 and -1 store the message in infoError. Other errors are ignored.
        if (error == -3 || error == -1) {
            audioplayer.infoError = mess;
        }
    }
}
