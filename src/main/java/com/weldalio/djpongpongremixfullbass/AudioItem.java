/*
 * Immutable, serializable record of one playlist track: its URL as path, plus its title,
 * description and track type, all fixed at construction.
 */
package com.weldalio.djpongpongremixfullbass;

import java.io.Serializable;

/**
 * One track of a playlist; path is the track's URL.
 */
final class AudioItem implements Serializable {
    private static final long serialVersionUID = 1L;

    final String path;
    final String title;
    final String description;
    final String trackType;

    AudioItem(String path, String title, String description, String trackType) {
        this.path = path;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
    }
}
