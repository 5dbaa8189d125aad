package com.weldalio.djpongpongremixfullbass;

import java.io.Serializable;

/**
 * One track of an AudioCacheMap: its download state, the path of its file, whether that file is
 * cached, and the download's progress in percent.
 */
public final class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum State {
        READY,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR
    }

    State state = State.READY;
    String path = "";
    boolean flag;
    int progress;

    static CacheItem empty() {
        return new CacheItem();
    }
}
