package com.weldalio.djpongpongremixfullbass;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2TagFactory;

import java.util.Arrays;

/**
 * The ID3 tags of a track.
 */
final class TrackInfo {
    final String artist;
    final String album;
    final String genre;
    final String year;

    private TrackInfo(ID3v1 tag) {
        artist = tag.getArtist();
        album = tag.getAlbum();
        genre = tag.getGenreDescription();
        year = tag.getYear();
    }

    /**
     * The ID3v2 tag at the start of the bytes, else the ID3v1 tag at their end; null without tags.
     */
    static TrackInfo read(byte[] bytes) {
        try {
            return new TrackInfo(ID3v2TagFactory.createTag(bytes));
        } catch (Exception noV2Tag) {
            try {
                return new TrackInfo(new ID3v1Tag(Arrays.copyOfRange(bytes, Math.max(0, bytes.length - 128), bytes.length)));
            } catch (Exception noV1Tag) {
                return null;
            }
        }
    }
}
