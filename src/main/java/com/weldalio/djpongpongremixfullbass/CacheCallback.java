package com.weldalio.djpongpongremixfullbass;

/**
 * Marks the service that owns the audio cache.
 */
interface CacheCallback {
}
