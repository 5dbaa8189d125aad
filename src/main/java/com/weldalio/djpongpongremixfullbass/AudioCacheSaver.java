/*
 * Serializes the in-memory AudioCacheMap that AudioCacheService holds under a file name to the
 * app's private file of that name. It then broadcasts SAVED or ERROR locally, with only the file
 * name attached. Each start first puts the service in the foreground through goForeground, and
 * AudioCacheUpdater reuses both goForeground and save.
 */
package com.weldalio.djpongpongremixfullbass;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the cache registered under FILENAME to the app's file of that name; SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    static final String EXTRA_FILENAME = "com.weldalio.djpongpongremixfullbass.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * A service started with startForegroundService shows its notification at once.
     */
    static void goForeground(Service service) {
        // Posts the notification with id R.id.audio_cache_notification on the audio_cache channel.
        service.startForeground(R.id.audio_cache_notification,
                new NotificationCompat.Builder(service, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
                        .build());
    }

    static void save(Context context, String fileName, AudioCacheMap map) throws IOException {
        try (ObjectOutputStream output = new ObjectOutputStream(new BufferedOutputStream(
                context.openFileOutput(fileName, MODE_PRIVATE)))) {
            // Holding the map's lock while writing keeps its synchronized setters from changing
            // items mid-serialization.
            synchronized (map) {
                output.writeObject(map);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        goForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCache(fileName);
        // With no cache registered under the name, nothing is written and ERROR is sent.
        String result = "ERROR";
        if (map != null) {
            try {
                save(this, fileName, map);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.weldalio.djpongpongremixfullbass.AudioCacheSaver.broadcast." + result)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra(EXTRA_FILENAME, fileName));
    }
}
