/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, and
 * reports each outcome through in-process local broadcasts. A LOAD reads a playlist file, can
 * reject it by age, and makes it the shared static current playlist. An EXPAND rebuilds that
 * current playlist from four string-array resources and can then save it, and a SAVE writes the
 * current playlist to a file. Each status change is kept in a field and in private
 * SharedPreferences, so static helpers can read progress from any context. A CANCEL is caught in
 * onStartCommand on the main thread and flags the running loader or expander, which the worker
 * checks after its step.
 */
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

public class Audioplayer_1608080283_c23f8e9f1b_PlaylistManager extends IntentService {
    /**
     * Used only as the name of the private SharedPreferences file that holds the status, by
     * saveStatus and getStatus.
     */
    private static final String TAG = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager";
    static final String ACTION_LOAD = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager.action.CANCEL";
    static final String ACTION_ERROR = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager.broadcast.ERROR";
    static final String ACTION_PLAYLIST_EXPANDED = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_LOADED = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_SAVED = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Shared by every instance of the service and read by other classes through
     * getCurrentPlaylist. A successful LOAD or EXPAND replaces it, and EXPAND and SAVE act on
     * whatever it holds when their intent runs.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set on the main thread by a CANCEL in onStartCommand and read on the worker thread in
     * onHandleIntent, hence volatile. Nothing here sets it back to false, so later LOAD and EXPAND
     * jobs in the same instance also end as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * In-memory copy of the stored status that setStatus keeps in step with the preference;
     * broadcasts read it for their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1608080283_c23f8e9f1b_PlaylistManager() {
        super("Audioplayer_1608080283_c23f8e9f1b_PlaylistManager");
    }

    /**
     * Builds a LOAD request with a max age of 0, which turns off the age check in loadPlaylist;
     * without this extra, onHandleIntent would fall back to one day.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.class);
        intent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, failed, stale, not found or hit an IO error; only a
     * successful read sets FRESH. On cancel the status stays LOADING; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before open, so the age below is measured from when the request began.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (this.loader.isCancelled()) {
                    return null;
                }
                if (this.loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                // Example: a timestamp of 1,000 and a now of 5,000 give an age of 4,000, which is
                // STALE with a maxAgeMillis of 3,000. A maxAgeMillis of 0 skips the check, and a
                // timestamp later than now gives a negative age, which is also STALE.
                final long age = currentTimeMillis - this.loader.timestamp;
                if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // The body is read only after the cancel, failure and age checks pass.
                // AudioService hears of the playlist here, while currentPlaylist is set later by
                // onHandleIntent.
                final Playlist playlist = this.loader.read(this);
                this.setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            }
            catch (FileNotFoundException ex) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return null;
    }

    public static String getPrefix() {
        return "com.weldalio.djpongpongremixfullbass.Audioplayer_1608080283_c23f8e9f1b.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist that EXPAND and SAVE act on, with no status change or
     * broadcast.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
        // broadcast, which leaves the filename out when it is null.
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Kept in the loader field, so a CANCEL or onDestroy during the write sees status
            // SAVING and leaves this loader's stopReason alone.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached on invalid input or when save throws IOException; a successful save has already
        // returned.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * Each status change goes through here so the field and the stored preference agree;
     * broadcastError reads the field, so callers set the status first.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILENAME, filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        // The preferences file is named by TAG, as in getStatus.
        final SharedPreferences sharedPreferences = this.getSharedPreferences(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.TAG, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                // Stored by enum name so getStatus can parse it back with valueOf. commit writes
                // before it returns, so a status query made right after sees the new value.
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * The filename and the playlist id are each left out when null. The status extra is read here,
     * so setStatus must come first.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.currentPlaylist;
    }

    /**
     * Like the other static checks, this reads only the stored preference and not the instance
     * field, so it works from any ContextWrapper and needs no service instance.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.TAG, MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            // A missing key gives UNKNOWN. Otherwise the stored name, which saveStatus writes with
            // name(), is turned back into the enum.
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast in this class goes through this manager, so receivers must register with
        // LocalBroadcastManager in the same process.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Runs on the main thread while a job may still be on the worker. A pending or running
        // load is flagged cancelled, but not while the status is SAVING, so a save can finish its
        // write.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.stopReason = Playlist.PlaylistLoader.StopReason.CANCELLED;
        }
        // A cancelled expander makes onHandleIntent report CANCELLED_EXPANDING once addTracks and
        // build return.
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding answers true while the file is
                // read; every branch below replaces it.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILENAME);
                // An absent extra means one day, and 0 or a negative value turns the age check
                // off.
                final long maxAgeMillis = intent.getLongExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist loadedPlaylist = this.loadPlaylist(filename, maxAgeMillis);
                    // The result is dropped if this service was cancelled or if the loader or
                    // expander reports cancellation; a null loader or expander counts as not
                    // cancelled. A load stopped by a cancel leaves the status at LOADING, so this
                    // is where it becomes CANCELLED_LOADING.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (loadedPlaylist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers can read the new playlist
                            // through getCurrentPlaylist.
                            Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.currentPlaylist = loadedPlaylist;
                            loadedIntent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            this.localBroadcastManager.sendBroadcast(loadedIntent);
                            return;
                        }
                        // The load returned null with no cancel, so the STATUS extra carries
                        // NOT_FOUND, STALE or ERROR_LOADING as set by loadPlaylist.
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_STATUS, this.status.name());
                        notLoadedIntent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILENAME, filename);
                        this.localBroadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                // A null or empty filename never reaches the loader.
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            if (Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // With no current playlist, the job ends in ERROR_EXPANDING and an error broadcast
                // that has no id.
                final Playlist sourcePlaylist = Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.currentPlaylist;
                if (sourcePlaylist != null) {
                    final String playlistId = sourcePlaylist.id;
                    boolean saveAfterExpanding = false;
                    // Callers must give all four ids as string-array resources. getStringArray
                    // throws Resources.NotFoundException for an id it cannot find, and nothing
                    // here catches it.
                    final int filesResId = intent.getIntExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILENAME);
                    // Only an empty filename blocks saving here. A null one still sets the flag,
                    // and savePlaylist then ends in ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpanding = true;
                    }
                    Playlist expandedPlaylist = null;
                    // A CANCEL seen before expansion begins ends the job before any resources are
                    // read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, sourcePlaylist.id);
                        return;
                    }
                    else {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander is stored in the field before the arrays are read, so a
                            // CANCEL or onDestroy that arrives during addTracks can cancel it.
                            this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander playlistExpander = this.expander;
                                // The result keeps the source's id, name, description, author,
                                // category and artwork; only its tracks come from the resource
                                // arrays.
                                playlistExpander.description = sourcePlaylist.description;
                                playlistExpander.author = sourcePlaylist.author;
                                playlistExpander.category = sourcePlaylist.category;
                                playlistExpander.artwork = sourcePlaylist.artwork;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked before the result is used, so a playlist built while a cancel
                    // arrived is dropped and currentPlaylist stays the source.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        // AudioService is passed the source playlist before currentPlaylist
                        // switches to the expanded one, which the broadcast names by id.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(sourcePlaylist);
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.currentPlaylist = expandedPlaylist;
                        expandedIntent.putExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        this.localBroadcastManager.sendBroadcast(expandedIntent);
                        // The save runs on the same worker thread after the EXPANDED broadcast, so
                        // receivers see EXPANDED first and then SAVED or an error.
                        if (saveAfterExpanding) {
                            this.savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        // Reached when no playlist was built, for example when getResources
                        // returned null.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }
            if (Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.ACTION_SAVE.equals(action)) {
                // SAVING is set before any checks; savePlaylist replaces it with SAVED or
                // ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.currentPlaylist, intent.getStringExtra(Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.EXTRA_FILENAME));
            }
            // CANCEL needs no work here; it is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread as soon as the intent arrives, while onHandleIntent waits its
        // turn on the worker, so a cancel can reach a job that is already running.
        if (intent != null && Audioplayer_1608080283_c23f8e9f1b_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            // As in onDestroy, a loader in use for saving is left running.
            if (this.loader != null && this.status != PlaylistStatus.SAVING) {
                this.loader.stopReason = Playlist.PlaylistLoader.StopReason.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        // Every intent, CANCEL included, is still handed to IntentService here and queued for
        // onHandleIntent, which has no branch for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
