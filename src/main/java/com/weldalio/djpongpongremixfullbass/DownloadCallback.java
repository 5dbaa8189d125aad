/*
 * Passes a finished download's result to the activity, along with the item this callback was built
 * with. For HTTP-status and IO errors, it stores the message in the activity's downloadError
 * field; it ignores all other status codes.
 */
package com.weldalio.djpongpongremixfullbass;

    final class DownloadCallback
        implements Downloader.Callback
    {

        @Override
        public final void onResult(DownloadResult result)
        {
            activity.onDownloadResult(item, result);
        }

        @Override
        public final void onStatus(String message, int code)
        {
            // An HTTP status or IO error carries an error message.
            if (code == Downloader.ERROR_HTTP_STATUS || code == Downloader.ERROR_IO)
            {
                // This overwrites any earlier message, so only the latest error is kept.
                activity.downloadError = message;
            }
        }

        final Audioplayer_1608083575_c4c28415e1 activity;
        final AudioItem item;

        DownloadCallback(Audioplayer_1608083575_c4c28415e1 activity, AudioItem audioitem)
        {
            this.activity = activity;
            item = audioitem;
        }
    }
