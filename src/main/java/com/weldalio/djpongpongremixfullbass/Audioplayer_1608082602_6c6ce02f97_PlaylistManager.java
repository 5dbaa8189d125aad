package com.weldalio.djpongpongremixfullbass;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1608082602_6c6ce02f97_PlaylistManager extends IntentService {
    // The most recently loaded or expanded playlist.
    private static Playlist lastPlaylist;

    /**
     * Status lives both here and in SharedPreferences. The static isLoading(), isSaving() and
     * isExpanding() read only the stored copy, so every change must go through setStatus(). It is
     * volatile because onDestroy() and onStartCommand() read it on the main thread while
     * onHandleIntent() runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * A new loader replaces this on each load and save. onDestroy() and ACTION_CANCEL reach the
     * running loader through this field from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by ACTION_CANCEL and never reset, so every load or expand this instance handles
     * afterwards ends as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    private static final String PREFERENCES_NAME =
            "com.weldalio.djpongpongremixfullbass.Audioplayer_1608082602_6c6ce02f97.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Action to load a playlist.
     *
     * Expects a String extra identified by the EXTRA_FILENAME constant, to specify the
     * file from which the playlist should be read.
     */
    private static final String ACTION_LOAD =
            "com.weldalio.djpongpongremixfullbass.Audioplayer_1608082602_6c6ce02f97.PlaylistManager.action.LOAD";

    /**
     * Action to expand the track URLs in a playlist.
     */
    static final String ACTION_EXPAND =
            "com.weldalio.djpongpongremixfullbass.Audioplayer_1608082602_6c6ce02f97.PlaylistManager.action.EXPAND";

    // Saves only the most recently loaded or expanded playlist.
    /**
     * Action to save a playlist.
     *
     * Expects a String extra identified by the EXTRA_FILENAME constant, to specify the
     * file to which the playlist should be saved.
     */
    private static final String ACTION_SAVE =
            "com.weldalio.djpongpongremixfullbass.Audioplayer_1608082602_6c6ce02f97.PlaylistManager.action.SAVE";

    /**
     * Action to cancel a playlist load.
     */
    private static final String ACTION_CANCEL =
            "com.weldalio.djpongpongremixfullbass.Audioplayer_1608082602_6c6ce02f97.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME =
            "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS =
            "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID =
            "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_BROADCAST_PREFIX =
            "com.weldalio.djpongpongremixfullbass.Audioplayer_1608082602_6c6ce02f97.PlaylistManager.broadcast.";

    /**
     * Send a broadcast to notify clients that an error was encountered loading or saving a
     * playlist.
     *
     * Its extra data includes EXTRA_STATUS and EXTRA_FILENAME.
     */
    private static final String ACTION_BROADCAST_ERROR =
            ACTION_BROADCAST_PREFIX + "ERROR";

    /**
     * Send a broadcast to notify clients that a playlist was loaded.
     *
     * Its extra data includes an EXTRA_FILENAME containing the filename from which the playlist
     * was loaded, and an EXTRA_PLAYLIST_ID containing the playlist's Id value.
     */
    static final String ACTION_BROADCAST_PLAYLIST_LOADED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";

    /**
     * Send a broadcast to notify clients that a playlist load failed or was cancelled.
     *
     * Its extra data includes an EXTRA_FILENAME containing the filename from which the playlist
     * was loaded, and an EXTRA_STATUS containing the playlist's status value.
     */
    static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * Send a broadcast to notify clients that the previous playlist has been expanded.
     *
     * Its extra data includes an EXTRA_PLAYLIST_ID containing the playlist's Id value.
     */
    static final String ACTION_BROADCAST_PLAYLIST_EXPANDED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    /**
     * Send a broadcast to notify clients that the playlist has been saved.
     *
     * Its extra data includes an EXTRA_FILENAME containing the filename to which the playlist
     * was saved.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * Creates an intent that loads the playlist from the given file, regardless of its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component makes the intent start this service. A max age of 0 turns off the
        // staleness check in loadPlaylist().
        Intent intent = new Intent(ACTION_LOAD, null, context,
            Audioplayer_1608082602_6c6ce02f97_PlaylistManager.class);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    public Audioplayer_1608082602_6c6ce02f97_PlaylistManager() {
        // The system creates the service through this no-argument constructor; the name labels the
        // worker thread.
        super("Audioplayer_1608082602_6c6ce02f97_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts sent through this manager stay inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        /*
         * If we were loading the playlist, cancel it. However, if we already began saving the
         * playlist to persistent storage, allow it to complete, so that we don't end up with
         * a partially saved playlist associated with the correct filename.
         */
        if (status != PlaylistStatus.SAVING) {
            // The loader is stopped by setting its stopReason field rather than through a method
            // call.
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.stopReason = Playlist.PlaylistLoader.StopReason.CANCELLED;
        }
        if (expander != null &&
            (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Actions run one at a time on the single worker thread, so a save queued after a load
            // sees the playlist that load stored in lastPlaylist.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 86400000 ms, which is 24 hours.
                // createLoadIntent() always passes 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation wins over any result: even a playlist that did load is dropped
                    // and reported as CANCELLED_LOADING through the error broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {
                            // playlist is stored and broadcast by notifyPlaylistLoaded().
                            notifyPlaylistLoaded(filename, playlist);
                        }
                        else {
                            notifyPlaylistNotLoaded(filename);
                        }
                    }
                }
                else {
                    // A null filename is broadcast without EXTRA_FILENAME, while an empty one is
                    // included as an empty string.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the playlist from the previous load or expansion. With none
                // stored it ends as ERROR_EXPANDING with no playlist id.
                final Playlist unexpandedPlaylist = lastPlaylist;
                if (unexpandedPlaylist != null) {
                    String playlistId = unexpandedPlaylist.id;
                    Playlist expandedPlaylist = null;

                    // Resource ids of the string arrays used to expand the playlist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename also passes this test, so a save can be requested without
                    // one; savePlaylist() then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        //If we receive an EXTRA_SAVE_AFTER_EXPANDING Intent extra with a value of true, we'll save the playlist.
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    }
                    else if (unexpandedPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id,
                                                              unexpandedPlaylist.name);
                            if (expander != null) {
                                // Read the resource arrays.
                                final String[] tracks = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Metadata is copied from the source playlist; only the tracks
                                // come from the resource arrays.
                                expander.title = unexpandedPlaylist.title;
                                expander.description = unexpandedPlaylist.description;
                                expander.genre = unexpandedPlaylist.genre;
                                expander.artwork = unexpandedPlaylist.artwork;

                                expandedPlaylist = expander.addTracks(tracks, titles,
                                                              descriptions, trackTypes).build();
                            }
                        }
                    }

                    // This is checked after the build because onDestroy() or ACTION_CANCEL may
                    // cancel the expander from the main thread while addTracks() runs.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the unexpanded playlist, while lastPlaylist and
                        // the broadcast get the expanded one.
                        AudioService.onPlaylistExpanded(unexpandedPlaylist);
                        notifyPlaylistExpanded(expandedPlaylist);

                        // The save runs after the EXPANDED broadcast, so clients learn of the
                        // expansion before any save result.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Set before savePlaylist() so that onDestroy() lets a write in progress finish
                // instead of cancelling it.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = lastPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whatever the last load or expansion stored. With nothing stored,
                // savePlaylist() reports ERROR_SAVING.
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand().
                ;
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here on the main thread, because onHandleIntent() would only see
            // it after the current work had finished.
            if (ACTION_CANCEL.equals(action)) {
                /* Flag the cancellation, stop any running loader (not a save, as in onDestroy())
                 * or expander and stop the service.
                 */
                cancelled = true;
                if (loader != null && status != PlaylistStatus.SAVING)
                    loader.stopReason = Playlist.PlaylistLoader.StopReason.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued, and onHandleIntent() does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads or reloads the playlist. Sets the status during the course of the loading process, but
     * does not notify clients that a playlist was loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try {
                // The time is taken before open(), so the time spent opening is not counted in the
                // age.
                long start = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = start - loader.timestamp;
                    // With a max age of 0, any age is accepted. A negative age, meaning a saved
                    // time in the future, also counts as stale. For example, with a max of
                    // 86400000, a file saved 90000000 ms before start is stale, and one saved 1000
                    // ms ahead gives an age of -1000, which is stale too.
                    if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        //The playlist is stale.
                        playlist = null;
                    }
                    else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before clients receive the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // Missing files end as NOT_FOUND rather than ERROR_LOADING. This catch must stay
                // ahead of IOException, since FileNotFoundException is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null when the file is missing, stale, failed or cancelled; the status set above says
        // which, except for a cancel, which leaves LOADING.
        return playlist;
    }

    private void notifyPlaylistExpanded(Playlist expandedPlaylist) {

        if (expandedPlaylist != null) {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // Stored before the broadcast so that receivers calling getLastPlaylist() see the
            // expanded playlist.
            setLastPlaylist(expandedPlaylist);
            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

            broadcastManager.sendBroadcast(expandedIntent);
        }
    }

    private void notifyPlaylistLoaded(String filename, Playlist playlist) {

        if (playlist != null) {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // Stored before the broadcast so that receivers calling getLastPlaylist() get this
            // playlist.
            setLastPlaylist(playlist);

            loadedIntent.putExtra(EXTRA_FILENAME, filename);
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    static void setLastPlaylist(Playlist playlist) {
        Audioplayer_1608082602_6c6ce02f97_PlaylistManager.lastPlaylist = playlist;
    }

    private void notifyPlaylistNotLoaded(String filename) {

        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Carries whatever status loadPlaylist() left, such as STALE or NOT_FOUND, which tells
        // clients why nothing was loaded.
        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(notLoadedIntent);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, is reported as ERROR_SAVING without
        // writing anything.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces the field so that onDestroy() sees the loader doing the write.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Set the instance status field and store it in SharedPreferences.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, this.status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Store the status under the given key in SharedPreferences.
     */
    private void saveStatus(final String key, final PlaylistStatus status)
    {
        SharedPreferences sharedPreferences =
                    getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes to disk before returning, so the stored status is already
                // persisted when the next step runs.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status at send time names the failure, such as ERROR_SAVING or CANCELLED_EXPANDING.
        // Filename and id are added only when known.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    public static String getIntentPrefix()
    {
        // This is the common start of every action and broadcast name in this class; the extra
        // keys do not share it.
        return "com.weldalio.djpongpongremixfullbass.Audioplayer_1608082602_6c6ce02f97.PlaylistManager.";
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING)
            return true;
        else
            return false;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * Reads the loading status from the stored preferences.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        // Also true while EXPANDING.
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        else {
            return false;
        }
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        // Also true while EXPANDING.
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Get the playlist status from the stored preferences.
     */
    private static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Reads the same private preferences file that setStatus() writes, so this works from any
        // context in the app, even when the service is not running.
        SharedPreferences sharedPreferences =
            contextWrapper.getSharedPreferences(PREFERENCES_NAME,
                                       MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS_KEY))
            status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));

        return status;
    }
}
