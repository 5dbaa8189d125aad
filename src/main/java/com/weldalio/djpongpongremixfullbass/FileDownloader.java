/*
 * Runs queued download intents one at a time on the IntentService worker, while CANCEL requests
 * are noted on arrival in a set shared with that worker. onHandleIntent fetches the body into the
 * target file, then picks one outcome, deletes the file unless it is complete, and broadcasts the
 * outcome locally. A download that passes the status and content-type checks sends DOWNLOADING
 * once and PROGRESS after each chunk written. It then ends with one of DOWNLOADED, CANCELLED or
 * ERROR, and refused requests skip the first two broadcasts.
 */
package com.weldalio.djpongpongremixfullbass;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time. Each broadcast carries the
 * request's extras, so the receiver knows the download's cache, autoplay and time.
 */
public class FileDownloader extends IntentService {
    private static final String EXTRA = "com.weldalio.djpongpongremixfullbass.extra.";
    static final String EXTRA_FROM_URI = EXTRA + "FROM_URI";
    /**
     * Action prefix; broadcast appends DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR to
     * it.
     */
    private static final String BROADCAST = "com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.";
    static final String ACTION_CANCEL = "com.weldalio.djpongpongremixfullbass.FileDownloader.action.CANCEL";

    /** The URLs whose download a CANCEL stopped or is to stop. */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * CANCEL is acted on when it arrives, since the download it stops holds the queue; when it
     * reaches the queue, that download has ended and the URL is free again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while the worker may be mid-download, which is why the set is
        // synchronized.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(EXTRA_FROM_URI));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        // Any intent whose action is not CANCEL is treated as a download.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.remove(fromUri);
            return;
        }
        File file = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        String error = null;
        try {
            error = download(intent, fromUri, file);
        } catch (IOException e) {
            // String.valueOf turns a null message into the text null, so a download that threw
            // never reads as complete.
            error = String.valueOf(e.getMessage());
        }
        String result = "DOWNLOADED";
        // Cancellation wins over an error: a download cancelled mid-read reports CANCELLED even if
        // it also failed, though ERROR_MESSAGE still carries the error.
        if (cancelled.contains(fromUri)) {
            result = "CANCELLED";
        } else if (error != null) {
            result = "ERROR";
        }
        if (!result.equals("DOWNLOADED")) {
            // Removes partial or refused output, so only a complete download leaves a file behind.
            file.delete();
        }
        send(broadcast(intent, result).putExtra(EXTRA + "ERROR_MESSAGE", error));
    }

    /**
     * Returns why the download failed, or null when the file is complete or the download was
     * cancelled.
     */
    private String download(Intent intent, String fromUri, File file) throws IOException {
        if (cancelled.contains(fromUri)) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                return code + " " + connection.getResponseMessage();
            }
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // Only the media type is compared: a type of Audio/MPEG; charset=x becomes audio/mpeg,
            // so refused entries match only when written in lower case.
            if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase())) {
                return "Unacceptable content type " + type;
            }
            // This is -1 when the server sends no length; it is passed on unchanged in
            // TOTAL_BYTES.
            long total = connection.getContentLength();
            send(broadcast(intent, "DOWNLOADING"));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[65536];
                long done = 0;
                // The cancel set is checked before every read, so a cancel stops the copy within
                // one 64 KiB chunk; the loop also ends when read returns -1 at the end of the
                // stream.
                for (int n; !cancelled.contains(fromUri) && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    send(broadcast(intent, "PROGRESS").putExtra(EXTRA + "PROGRESS_BYTES", done)
                            .putExtra(EXTRA + "TOTAL_BYTES", total));
                }
            }
            return null;
        } finally {
            connection.disconnect();
        }
    }

    private Intent broadcast(Intent request, String what) {
        // The copied request extras let receivers tell downloads apart; a receiver's filter must
        // include CATEGORY_DEFAULT to match these intents.
        return new Intent(BROADCAST + what).addCategory(Intent.CATEGORY_DEFAULT).putExtras(request);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
