/*
 * Holds a playlist and its tracks, with two workers for it. PlaylistLoader's save writes a
 * timestamp and then the serialized playlist to a private file, and open followed by read brings
 * them back. PlaylistExpander builds a new playlist from resource string arrays through addTracks
 * and then build. Both workers keep volatile flags so another thread can watch their progress or
 * stop them.
 */
package com.weldalio.djpongpongremixfullbass;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist: its id, name, the metadata fields that the managers copy, and its tracks.
 */
final class Playlist implements Serializable {
    /**
     * Saved files carry this value and reading checks it against the class, so changing it makes
     * older files fail to read with an IOException.
     */
    private static final long serialVersionUID = 1L;

    final String id;
    final String name;
    String title;
    String subtitle;
    String description;
    String author;
    String artist;
    String album;
    String category;
    String genre;
    String artwork;
    String coverArt;
    String coverImage;
    String imageUrl;
    final ArrayList<AudioItem> tracks = new ArrayList<>();

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads (no playlist given) or writes (playlist given) a playlist in the app's private file:
     * the time it was saved, then the serialized playlist.
     */
    static final class PlaylistLoader {
        enum StopReason {
            CANCELLED,
            FAILED
        }

        /**
         * finish only sets FAILED, and only when no reason is set yet, so a CANCELLED set from
         * outside is kept.
         */
        volatile StopReason stopReason;
        /** When the opened file was saved, in milliseconds. */
        long timestamp;
        private final Playlist playlist;
        /**
         * Opened by open and closed by read, so read must follow a successful open exactly once.
         */
        private ObjectInputStream input;
        private volatile boolean started;
        private volatile boolean finished;

        PlaylistLoader() {
            this(null);
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the header; FileNotFoundException when the file is missing.
         */
        void open(Context context, String filename) throws IOException {
            started = true;
            try {
                // A missing file raises FileNotFoundException here; the loader is marked FAILED
                // and the exception is rethrown.
                input = new ObjectInputStream(new BufferedInputStream(context.openFileInput(filename)));
                timestamp = input.readLong();
            } catch (IOException e) {
                finish(true);
                throw e;
            }
        }

        /**
         * Reads the playlist after open; null once cancelled.
         */
        Playlist read(Context context) throws IOException {
            boolean failed = true;
            try {
                // A cancel after open skips the object and returns null, and this does not count
                // as a failure.
                Playlist result = isCancelled() ? null : (Playlist) input.readObject();
                failed = false;
                return result;
            } catch (ClassNotFoundException | ClassCastException e) {
                // A missing class or an object that is not a Playlist comes out as IOException, so
                // callers handle one exception type.
                throw new IOException(e);
            } finally {
                input.close();
                finish(failed);
            }
        }

        void save(Context context, String filename) throws IOException {
            started = true;
            boolean failed = true;
            try (ObjectOutputStream output = new ObjectOutputStream(new BufferedOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                // Writes in the order open and read expect, timestamp first and then the object;
                // MODE_PRIVATE replaces any earlier file.
                output.writeLong(System.currentTimeMillis());
                output.writeObject(playlist);
                failed = false;
            } finally {
                finish(failed);
            }
        }

        private void finish(boolean failed) {
            if (failed && stopReason == null) {
                stopReason = StopReason.FAILED;
            }
            finished = true;
        }

        boolean isCancelled() {
            return stopReason == StopReason.CANCELLED;
        }

        boolean isFailed() {
            return stopReason == StopReason.FAILED;
        }

        boolean isPending() {
            return !started && stopReason == null;
        }

        boolean isRunning() {
            return started && !finished;
        }
    }

    /**
     * Builds a playlist with the given id and name from the managers' resource arrays, one track
     * an entry, with the metadata fields set on it.
     */
    static final class PlaylistExpander {
        /**
         * Set by the caller before build, which copies them onto the playlist.
         */
        String title;
        String subtitle;
        String description;
        String author;
        String artist;
        String album;
        String category;
        String genre;
        String artwork;
        String coverArt;
        String coverImage;
        String imageUrl;
        private final Playlist playlist;
        private volatile boolean cancelled;
        private volatile boolean started;
        private volatile boolean finished;

        PlaylistExpander(String id, String name) {
            playlist = new Playlist(id, name);
        }

        /**
         * The files array sets the track count, and a shorter titles, descriptions or trackTypes
         * array gives empty strings, so 3 files with 2 titles leave the third title empty. A
         * cancel stops the adding between tracks.
         */
        PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            started = true;
            for (int i = 0; i < files.length && !cancelled; i++) {
                playlist.tracks.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), entry(trackTypes, i)));
            }
            return this;
        }

        private static String entry(String[] values, int index) {
            return index < values.length ? values[index] : "";
        }

        /**
         * Marks the work done even when cancelled. A cancelled expander returns null and copies
         * none of the metadata; otherwise each call returns the same playlist with the fields as
         * they are now.
         */
        Playlist build() {
            started = true;
            finished = true;
            if (cancelled) {
                return null;
            }
            playlist.title = title;
            playlist.subtitle = subtitle;
            playlist.description = description;
            playlist.author = author;
            playlist.artist = artist;
            playlist.album = album;
            playlist.category = category;
            playlist.genre = genre;
            playlist.artwork = artwork;
            playlist.coverArt = coverArt;
            playlist.coverImage = coverImage;
            playlist.imageUrl = imageUrl;
            return playlist;
        }

        void cancel() {
            cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }

        boolean isPending() {
            return !started && !cancelled;
        }

        /**
         * Running from the first addTracks call until build.
         */
        boolean isRunning() {
            return started && !finished;
        }
    }
}
