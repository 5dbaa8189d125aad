package com.weldalio.djpongpongremixfullbass;

/**
 * Told of each state an AudioCacheMap sets.
 */
interface StatusListener {
    void onStatusChanged(String fromUri, CacheItem.State state);
}
