/*
 * Forwards one item's fetch to its activity: onResult passes the item and the result to
 * onDownloadResult, and onStatus keeps IO and HTTP status failure messages in errorMessage.
 */
package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608084418_c1ae1bfed2_DownloadCallback implements Downloader.Callback {
    final Audioplayer_1608084418_c1ae1bfed2 activity;
    final AudioItem item;

    Audioplayer_1608084418_c1ae1bfed2_DownloadCallback(Audioplayer_1608084418_c1ae1bfed2 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        // When used with Downloader, this runs on the fetch thread, after any onStatus call for
        // the same fetch.
        this.activity.onDownloadResult(this.item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only an IO or HTTP status error records the message. Any other code leaves
        // errorMessage unchanged.
        if (code == Downloader.ERROR_IO || code == Downloader.ERROR_HTTP_STATUS) {
            this.activity.errorMessage = message;
        }
    }
}
