/*
 * Loads a saved cache off the main thread: load deserializes one AudioCacheMap from the app's
 * private file, and onHandleIntent registers it with AudioCacheService and then broadcasts the
 * outcome locally. AudioCacheUpdater also calls load directly, and relies on a missing file
 * surfacing as FileNotFoundException rather than being wrapped.
 */
package com.weldalio.djpongpongremixfullbass;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads the app's file FILENAME into a cache and registers it under that name; LOADED,
 * FILE_NOT_FOUND or ERROR, each with the request's extras (MERGE_AND_DELETE among them).
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    /**
     * FileNotFoundException when there is no such file.
     */
    static AudioCacheMap load(Context context, String fileName) throws IOException {
        try (ObjectInputStream input = new ObjectInputStream(new BufferedInputStream(context.openFileInput(fileName)))) {
            return (AudioCacheMap) input.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
        String result = "LOADED";
        try {
            AudioCacheService.registerCache(fileName, load(this, fileName));
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.weldalio.djpongpongremixfullbass.AudioCacheLoader.broadcast." + result)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtras(intent));
    }
}
