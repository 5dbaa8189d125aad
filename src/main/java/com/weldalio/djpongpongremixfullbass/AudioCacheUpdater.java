/*
 * Records a finished download for the cache named in the request: it sets the key's path, marks it
 * flagged and DOWNLOADED, and saves the whole cache before broadcasting the result with the
 * request's extras. The cache comes from memory first, then from its file. A missing file yields a
 * new map with the default size. Either way the map is registered, so later requests share it.
 */
package com.weldalio.djpongpongremixfullbass;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: marks KEY downloaded at PATH in the cache named AUDIO_CACHE_FILENAME (from
 * memory, else from its file, else a new one) and saves that cache; SAVED or ERROR, each with the
 * request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String EXTRA = "com.weldalio.djpongpongremixfullbass.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioCacheSaver.goForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        String result = "ERROR";
        try {
            AudioCacheMap map = AudioCacheService.getCache(fileName);
            if (map == null) {
                try {
                    map = AudioCacheLoader.load(this, fileName);
                } catch (FileNotFoundException e) {
                    // A new map has no delete listener, so files it evicts are deleted without
                    // notice.
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
                AudioCacheService.registerCache(fileName, map);
            }
            map.setPath(key, intent.getStringExtra(EXTRA + "PATH"));
            // The flag is set before the state, so a status listener fired by setState already
            // sees the item as cached.
            map.setFlag(key, true);
            map.setState(key, CacheItem.State.DOWNLOADED);
            AudioCacheSaver.save(this, fileName, map);
            result = "SAVED";
        } catch (IOException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.weldalio.djpongpongremixfullbass.AudioCacheUpdater.broadcast." + result)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtras(intent));
    }
}
