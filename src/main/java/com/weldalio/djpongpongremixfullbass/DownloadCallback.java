package com.weldalio.djpongpongremixfullbass;

    /**
     * Passes download results and error messages for one item back to the activity.
     */
    final class DownloadCallback
        implements Downloader.Callback
    {

        @Override
        public final void onResult(DownloadResult result)
        {
            activity.onDownloadResult(item, result);
        }

        @Override
        public final void onStatus(String s, int i)
        {
            // Codes -3 and -1 carry an error message.
            if (i == -3 || i == -1)
            {
                // Only the latest error message is kept; other codes leave it unchanged.
                activity.downloadError = s;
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
