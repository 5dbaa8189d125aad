/*
 * Keeps one download record per URL (path, flag, state, progress) in an insertion-ordered
 * LinkedHashMap. Once the size passes the capacity given at construction, the map drops its eldest
 * record and deletes that record's file if its flag is set. Its accessors lock the map object,
 * which is the same lock AudioCacheSaver holds while serializing it. The listeners are transient,
 * so a map read back from a file starts with neither.
 */
package com.weldalio.djpongpongremixfullbass;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tracks of one audio cache by their URL, eldest first. Past its capacity the eldest item is
 * dropped and its cached file deleted.
 */
public class AudioCacheMap implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * With capacity 0, each put is undone at once, since a size of 1 already exceeds 0.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Told after the map deletes a cached file.
     */
    interface DeleteListener {
        void onDeleted(String fromUri, String toPath, boolean success);
    }

    transient StatusListener statusListener;
    transient DeleteListener deleteListener;
    private final LinkedHashMap<String, CacheItem> items;

    AudioCacheMap(final int capacity, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // LinkedHashMap calls this after each new key; with capacity 2, a third URL makes
                // the size 3 and the first-inserted URL is removed.
                if (size() <= capacity) {
                    return false;
                }
                CacheItem item = eldest.getValue();
                // Unflagged records own no file and are dropped without touching storage; the
                // listener gets false when delete fails.
                if (item.flag) {
                    boolean success = new File(item.path).delete();
                    if (AudioCacheMap.this.deleteListener != null) {
                        AudioCacheMap.this.deleteListener.onDeleted(eldest.getKey(), item.path, success);
                    }
                }
                return true;
            }
        };
    }

    /**
     * The folder that cached files go in, under the public Music directory.
     */
    String getDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "djpongpongremixfullbass").getAbsolutePath();
    }

    /**
     * Where a track is downloaded to: its URL's last segment, after the URL's hash so that equal
     * names from other places stay apart.
     */
    String getTempPath(String fromUri) {
        // For a URL ending in /My Song.mp3 the name becomes My_Song.mp3, and a URL with no slash
        // uses the whole string.
        String name = fromUri.substring(fromUri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(getDirectory(), Integer.toHexString(fromUri.hashCode()) + "-" + name).getAbsolutePath();
    }

    /**
     * Creates missing records, so any setter can evict the eldest entry.
     */
    private CacheItem item(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = CacheItem.empty();
            items.put(fromUri, item);
        }
        return item;
    }

    synchronized void setPath(String fromUri, String path) {
        item(fromUri).path = path;
    }

    synchronized String getPath(String fromUri) {
        CacheItem item = items.get(fromUri);
        // Reads never create a record, so looking up an unknown URL yields an empty path and
        // evicts nothing.
        return item != null ? item.path : "";
    }

    synchronized String getFileName(String fromUri) {
        return new File(getPath(fromUri)).getName();
    }

    synchronized boolean isCached(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null && item.flag;
    }

    synchronized boolean contains(String fromUri) {
        return items.containsKey(fromUri);
    }

    synchronized CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item : CacheItem.empty();
    }

    synchronized CacheItem.State getState(String fromUri) {
        return getItem(fromUri).state;
    }

    void setState(String fromUri, CacheItem.State state) {
        synchronized (this) {
            item(fromUri).state = state;
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(fromUri, state);
        }
    }

    void setStateWithProgress(String fromUri, int progress, CacheItem.State state) {
        setProgress(fromUri, progress);
        setState(fromUri, state);
    }

    synchronized void setProgress(String fromUri, int progress) {
        item(fromUri).progress = progress;
    }

    synchronized void setFlag(String fromUri, boolean flag) {
        item(fromUri).flag = flag;
    }

    /**
     * Moves the other map's items into this one.
     */
    void transferFrom(AudioCacheMap other) {
        // Locks other before this. Each new key can evict this map's eldest records, and URLs
        // present in both maps take other's record.
        synchronized (other) {
            synchronized (this) {
                items.putAll(other.items);
            }
            other.items.clear();
        }
    }
}
