package com.weldalio.djpongpongremixfullbass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one track URL on its own thread and hands the bytes to its callback.
 */
final class Downloader extends Thread {
    /** onStatus code: the connection or the read failed. */
    static final int ERROR_IO = -1;
    /** onStatus code: the server answered with an error status. */
    static final int ERROR_HTTP_STATUS = -3;

    /**
     * onStatus reports a failure before onResult; onResult ends every fetch.
     */
    interface Callback {
        void onResult(DownloadResult result);

        void onStatus(String message, int code);
    }

    private final String url;
    private final Callback callback;

    Downloader(String url, Callback callback) {
        super("Downloader");
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] bytes = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code >= 400) {
                    callback.onStatus(code + " " + connection.getResponseMessage(), ERROR_HTTP_STATUS);
                } else {
                    bytes = readAll(connection.getInputStream());
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            callback.onStatus(String.valueOf(e.getMessage()), ERROR_IO);
        }
        callback.onResult(new DownloadResult(bytes));
    }

    private static byte[] readAll(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
