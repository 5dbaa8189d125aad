/*
 * Runs playlist loading, expansion and saving as background jobs, picked by intent action and
 * configured by intent extras. Each job runs on the service's worker thread. It records its
 * progress as a status, kept both in a field and in private shared preferences, and reports its
 * outcome through local broadcasts. The current playlist lives in a static field: a load fills it,
 * an expansion replaces it, and a save writes it out. A cancel intent is handled when it arrives
 * rather than queued, and it tells the running loader or expander to stop.
 */
package com.weldalio.djpongpongremixfullbass;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1608083575_c4c28415e1_PlaylistManager extends IntentService {
    public Audioplayer_1608083575_c4c28415e1_PlaylistManager() {
        super("Audioplayer_1608083575_c4c28415e1_PlaylistManager");
    }

    /**
     * Static, so it outlives any one service instance and can be read through getLoadedPlaylist by
     * components that never bind to the service.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
     * the main thread; it stays UNKNOWN until the first job sets it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Held in fields, not locals, so the main-thread cancel path can reach whichever loader or
     * expander the worker is using.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Set only by a cancel intent; nothing in this class clears it, so it stays true for the rest
     * of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Every action and broadcast name starts with this prefix, which getActionPrefix exposes;
     * extras use the separate, shorter prefix below.
     */
    private static final String ACTION = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608083575_c4c28415e1.PlaylistManager.";
    private static final String EXTRA = "com.weldalio.djpongpongremixfullbass.PlaylistManager.";
    private static final String PREFS_NAME = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608083575_c4c28415e1.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    private static final String ACTION_LOAD = ACTION + "action.LOAD";
    static final String ACTION_EXPAND = ACTION + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION + "action.CANCEL";
    static final String PLAYLIST_LOADED_BROADCAST = ACTION + "broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_NOT_LOADED_BROADCAST = ACTION + "broadcast.PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_EXPANDED_BROADCAST = ACTION + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_BROADCAST = ACTION + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR_BROADCAST = ACTION + "broadcast.ERROR";
    private static final String FILENAME_EXTRA = EXTRA + "extra.FILENAME";
    private static final String MAX_AGE_MILLISECS_EXTRA = EXTRA + "extra.MAX_AGE_MILLISECS";
    private static final String FILES_RES_ID_EXTRA = EXTRA + "extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = EXTRA + "extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA + "extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA + "extra.TRACK_TYPES_RES_ID";
    private static final String PLAYLIST_ID_EXTRA = EXTRA + "extra.PLAYLIST_ID";
    private static final String STATUS_EXTRA = EXTRA + "extra.STATUS";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA + "extra.SAVE_AFTER_EXPANDING";

    public static String getActionPrefix() {
        return ACTION;
    }

    /**
     * Sets a maximum age of 0, which loadPlaylist treats as accepting a file of any age. A load
     * intent without this extra falls back to one day instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1608083575_c4c28415e1_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the file opens, is not cancelled or failed, and is young
     * enough; every other path returns null with the reason recorded in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is captured before open, so the time spent opening does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    long age = now - playlistLoader.timestamp;
                    // Example: with maxAge 86400000 and a timestamp two days old, age is
                    // 172800000, so the status becomes STALE. A timestamp in the future gives a
                    // negative age, which is also STALE unless maxAge is 0 or less.
                    if ((maxAge <= 0L) || ((age >= 0) && (age <= maxAge))) {
                        playlist = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told here, before the caller sends the loaded
                        // broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one, because Java rejects a catch
                // for a subclass placed after its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Replaces the shared playlist that later expand and save jobs work on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Null or empty input is rejected before any loader exists, and the error broadcast
        // carries only the filename.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the write so that cancel and onDestroy, which both check for it,
        // leave this loader alone during the write.
        setStatus(PlaylistStatus.SAVING);
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field feeds this instance's broadcasts and cancel checks; the preference copy serves the
     * static queries made without a service instance.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME_EXTRA, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void putStatus(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows, and receivers querying it see the new value.
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which step failed; filename and id are
     * added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_EXTRA, status.name());
        if (filename != null) {
            intent.putExtra(FILENAME_EXTRA, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Reads the persisted status, so it answers without a running instance. It reflects whatever
     * the last job wrote, even if that job ended long ago.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Gives UNKNOWN when no job has ever stored a status.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(STATUS_KEY)) {
            savedStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return savedStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method depends on this, and IntentService calls onCreate before
        // delivering any intent to onHandleIntent.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is not told to stop, so a write in progress is not marked
        // cancelled.
        if ((status != PlaylistStatus.SAVING)
            && (playlistLoader != null) && (playlistLoader.isRunning() || playlistLoader.isPending())) {
            playlistLoader.stopReason = Playlist.PlaylistLoader.StopReason.CANCELLED;
        }
        if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before validation, so isLoadingOrExpanding reports true as soon
                // as the job starts.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, DateUtils.DAY_IN_MILLIS);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked before the result, so a playlist read just before a
                // cancel is dropped and never published.
                if (cancelled
                    || ((playlistLoader != null) && playlistLoader.isCancelled())
                    || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_LOADED_BROADCAST);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist changes only on success; a failed load keeps the
                    // previous one.
                    loadedPlaylist = playlist;
                    broadcast.putExtra(FILENAME_EXTRA, filename);
                    broadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                    broadcaster.sendBroadcast(broadcast);
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status carries the reason set by loadPlaylist, such as STALE or
                    // NOT_FOUND.
                    broadcast.putExtra(STATUS_EXTRA, status.name());
                    broadcast.putExtra(FILENAME_EXTRA, filename);
                    broadcaster.sendBroadcast(broadcast);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Taken as a snapshot so that a later change to the static field does not affect
                // this expansion.
                Playlist playlistToExpand = loadedPlaylist;
                Playlist expandedPlaylist = null;
                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.id;
                    int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                    String filename = intent.getStringExtra(FILENAME_EXTRA);
                    // Saving needs both the flag and a filename that is not empty. A null filename
                    // still passes here, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false) && !"".equals(filename);
                    // The cancel flag is checked once, before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        String[] files;
                        String[] titles;
                        String[] descriptions;
                        String[] trackTypes;
                        if (resources != null) {
                            // The expander starts from the old playlist's id and name and copies
                            // its metadata. It then appends tracks from four string arrays fetched
                            // by resource id, and build produces the new playlist.
                            playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                            if (playlistExpander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.title = playlistToExpand.title;
                                playlistExpander.subtitle = playlistToExpand.subtitle;
                                playlistExpander.description = playlistToExpand.description;
                                playlistExpander.coverImage = playlistToExpand.coverImage;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander wins over a built result, so a partly built playlist is
                    // never published.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlistToExpand);
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared field is replaced before the broadcast, so a receiver calling
                        // getLoadedPlaylist gets the expanded version.
                        loadedPlaylist = expandedPlaylist;
                        broadcast.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);
                        broadcaster.sendBroadcast(broadcast);
                        // The save runs after the expanded broadcast, so receivers hear of the
                        // expansion before the saved or error broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no loaded playlist there is neither a filename nor an id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                // Saves whatever the static field holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent joins the worker queue, so a
        // cancel acts at once instead of waiting behind the running job.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null && status != PlaylistStatus.SAVING) {
                playlistLoader.stopReason = Playlist.PlaylistLoader.StopReason.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Stopping the service leads to onDestroy, which repeats the stop requests for
            // anything still running or pending.
            stopSelf();
        }
        // The superclass queues the intent for onHandleIntent, including a cancel, which does
        // nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
}
