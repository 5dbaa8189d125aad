package com.weldalio.djpongpongremixfullbass;

/**
 * Relays track info for one item to the player.
 */
final class Audioplayer_1608082602_6c6ce02f97_DownloadCallback implements Downloader.Callback {
    final Audioplayer_1608082602_6c6ce02f97 audioplayer;
    final AudioItem item;

    Audioplayer_1608082602_6c6ce02f97_DownloadCallback(Audioplayer_1608082602_6c6ce02f97 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        audioplayer.onDownloadResult(item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only an HTTP status or IO error stores the message in infoError. Other codes are ignored.
        if (code == Downloader.ERROR_HTTP_STATUS || code == Downloader.ERROR_IO) {
            audioplayer.infoError = message;
        }
    }
}
