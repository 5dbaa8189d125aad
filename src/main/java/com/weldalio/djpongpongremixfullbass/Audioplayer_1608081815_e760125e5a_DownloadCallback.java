/*
 * Routes one track fetch back to the activity that picked it: the result goes to onDownloadResult
 * together with the item, and an error's message is kept on the activity.
 */
package com.weldalio.djpongpongremixfullbass;

final class Audioplayer_1608081815_e760125e5a_DownloadCallback
implements Downloader.Callback {
    final Audioplayer_1608081815_e760125e5a activity;
    final AudioItem item;

    Audioplayer_1608081815_e760125e5a_DownloadCallback(Audioplayer_1608081815_e760125e5a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        // Runs on the Downloader thread; onDownloadResult moves the work to the UI thread.
        this.activity.onDownloadResult(this.item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only an HTTP status or IO error stores the message; all other codes are ignored.
        if (code == Downloader.ERROR_HTTP_STATUS || code == Downloader.ERROR_IO) {
            // Downloader calls onStatus before onResult, so this is stored first.
            this.activity.trackInfoError = message;
        }
    }
}
