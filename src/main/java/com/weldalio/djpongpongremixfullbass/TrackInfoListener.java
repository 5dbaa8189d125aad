package com.weldalio.djpongpongremixfullbass;

/**
 * Receives the tags read from a fetched track.
 */
interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
