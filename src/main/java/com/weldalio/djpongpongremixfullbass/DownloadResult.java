package com.weldalio.djpongpongremixfullbass;

/**
 * The end of a Downloader fetch: the bytes, or null when it failed.
 */
final class DownloadResult {
    final byte[] bytes;

    DownloadResult(byte[] bytes) {
        this.bytes = bytes;
    }

    boolean isSuccessful() {
        return bytes != null;
    }
}
