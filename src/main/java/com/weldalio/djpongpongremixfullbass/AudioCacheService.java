/*
 * Keeps an in-memory map of audio cache entries keyed by source URI, runs downloads, saves, loads
 * and merges through separate Android services, and turns their local broadcasts back into item
 * state changes and AudioCache broadcasts. Requests arrive either as onStartCommand actions or as
 * calls from a bound client, and are handed to FileDownloader, AudioCacheSaver, AudioCacheLoader
 * or AudioCacheUpdater. Their results come back to the four inner receivers that onCreate
 * registers. Named maps sit in a static registry shared by all instances, while currentCache and
 * currentName mark the active one. A set of pending URIs and a counter keep the download
 * notification in the foreground until the last tracked download ends. At that point, and in
 * onDestroy, the current map is saved if it has unsaved changes.
 */
package com.weldalio.djpongpongremixfullbass;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.weldalio.djpongpongremixfullbass.CacheItem.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves both started and bound use: onStartCommand dispatches action intents, and onBind hands
 * out a ServiceBinder around this instance so a client can call the public methods directly.
 */
public class AudioCacheService extends Service implements CacheCallback {
    /**
     * Capacity used for newly created cache maps.
     */
    static int getDefaultCacheSize() {
        // Used for the map created with each instance, for the fallback map in onCreate and for
        // the temporary map that switchCache makes while a load runs.
        return 1024;
    }

    /**
     * Registry of named maps, static so that it outlives a single service instance. It is created
     * lazily by registerCache as a ConcurrentHashMap and stays null until the first registration,
     * a case getCache answers with null.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Attached to every map this service makes current. On success it rebroadcasts the deletion as
     * DELETED; on failure it sends ERROR with a message formatted around the target path.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDeleted(final String fromUri, final String toPath, final boolean success) {
            if (success) {
                broadcastDeleted(fromUri, toPath);
            }
            else {
                // The string resource takes the path as its format argument, so the message names
                // the file that could not be removed.
                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, toPath));
            }
        }
    };
    /**
     * Optional second receiver of status changes, called by statusChangeListener after the
     * STATUS_CHANGE broadcast has been sent, and only when non-null.
     */
    private StatusListener statusListener;
    /**
     * Built at construction, so onCreate normally finds a usable map and only has to attach the
     * status listener to it.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
    /**
     * Empty means no named cache is active; the download, save and load paths all key on this
     * name.
     */
    private String currentName = "";
    /**
     * Name of a load waiting for the running save to end; a save outcome starts it, and
     * startLoader clears it once that name is started.
     */
    private String queuedName = "";
    /**
     * Name of the save in flight, or empty when idle. startSaving refuses a second save of the
     * same name, and the saver receiver ignores results for any other name.
     */
    private String savingFileName;
    /**
     * Name of the load in flight, or empty when idle; startLoader uses it to skip a repeated
     * request for the same name, and the loader receiver matches cancel and error results against
     * it.
     */
    private String loadingFileName;
    /**
     * URIs the service still tracks as queued or downloading. The set is dropped to null whenever
     * its last entry is removed, which is why isPending and addPending both check for null.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of outstanding showForegroundNotification calls; it is clamped back to zero before
     * the foreground state is stopped.
     */
    private int foregroundCount;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    LocalBroadcastManager localBroadcast;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Start time of the last save confirmed by SAVED, compared with lastStatusTime by
     * hasUnsavedChanges.
     */
    private long lastSaveTime;
    /**
     * Stamped just before the saver starts, and copied into lastSaveTime only when that save is
     * confirmed.
     */
    private long savingStartTime;
    /**
     * Wall-clock time of the latest item status change, load or merge.
     */
    private long lastStatusTime;

    /**
     * Bridges map state changes to the rest of the app. The timestamp is taken first so that every
     * change marks the cache as unsaved even if broadcasting fails, and the state travels as its
     * enum name together with the URI.
     */
    private StatusListener statusChangeListener = new StatusListener() {
        @Override
        public final void onStatusChanged(final String fromUri, final State state) {
            lastStatusTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.STATUS", state.name());
            intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FILE", fromUri);
            localBroadcast.sendBroadcast(intent);
            if (statusListener != null) {
                statusListener.onStatusChanged(fromUri, state);
            }
        }
    };

    @Override
    public IBinder onBind(final Intent intent) {
        // A new binder is made per bind call, each wrapping this same service instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true asks the system to call onRebind when a client binds again after all
        // clients have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set first, since every receiver registration below and every broadcast helper
        // goes through it.
        localBroadcast = LocalBroadcastManager.getInstance(this);
        NetworkUtil.setContext(this);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. The channel id must match the one used
        // by getNotificationBuilder, and the channel is quiet: low importance, hidden on the lock
        // screen, no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        //  Create an AudioCacheMap if there is no usable one yet
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        // The construction-time map has only a delete listener. Without this, item state changes
        // would neither stamp lastStatusTime nor broadcast STATUS_CHANGE.
        currentCache.statusListener = statusChangeListener;

        //  Create a broadcast receiver for notifications from FileDownloader
        if (downloaderReceiver == null) {
            // Receivers registered with LocalBroadcastManager hear only broadcasts sent within
            // this process through the same manager, which is how the helper services report back.
            IntentFilter filter = new IntentFilter("com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcast.registerReceiver(downloaderReceiver, filter);
            }
        }

        //  Create a broadcast receiver for notifications from AudioCacheSaver
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldalio.djpongpongremixfullbass.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.weldalio.djpongpongremixfullbass.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.weldalio.djpongpongremixfullbass.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcast.registerReceiver(saverReceiver, filter);
                // A fresh receiver starts with no save in flight, so any earlier save name cannot
                // block startSaving.
                savingFileName = "";
            }
        }

        //  Create a broadcast receiver for notifications from AudioCacheLoader
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldalio.djpongpongremixfullbass.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.weldalio.djpongpongremixfullbass.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.weldalio.djpongpongremixfullbass.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.weldalio.djpongpongremixfullbass.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcast.registerReceiver(loaderReceiver, filter);
                // Likewise, no load counts as running once the loader receiver is registered.
                loadingFileName = "";
            }
        }

        //  Create a broadcast receiver for notifications from AudioCacheUpdater
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldalio.djpongpongremixfullbass.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.weldalio.djpongpongremixfullbass.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.weldalio.djpongpongremixfullbass.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcast.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are removed first, so no downloader, saver, loader or updater result can reach
        // this instance while it is being torn down.
        if (downloaderReceiver != null) {
            localBroadcast.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcast.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcast.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcast.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Runs while currentCache is still set, because saveCurrentCache passes that map to
        // startSaving; moving it below the null assignment would skip the final save.
        saveCurrentCache();
        if (currentCache != null) {
            // The map may stay reachable through the static registry, so its listeners are cut to
            // keep it from calling back into this destroyed service.
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the exact action string. Unknown actions fall through, and
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        String action = intent.getAction();
        if (action.equals("com.weldalio.djpongpongremixfullbass.AudioCache.action.START")) {
            //  Intentionally empty
        }
        else if (action.equals("com.weldalio.djpongpongremixfullbass.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME");
            // An empty or missing name falls back to the active cache name. If both are empty,
            // saveCache reaches startSaving, which ignores an empty name.
            if ((fileName == null || fileName.length() == 0) && (currentName != null && currentName.length() > 0)) {
                fileName = currentName;
            }
            // Without ONLY_IF_CHANGED the save always starts; with it, the save starts only if a
            // status change was stamped after the last confirmed save.
            if (!intent.getBooleanExtra("com.weldalio.djpongpongremixfullbass.extra.ONLY_IF_CHANGED", false)
               || hasUnsavedChanges()) {
                saveCache(fileName);
            }
        }
        else if (action.equals("com.weldalio.djpongpongremixfullbass.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0) && (currentName != null && currentName.length() > 0)) {
                fileName = currentName;
            }
            // Goes through startLoader, so a load for a name that is already loading is not
            // started twice.
            startLoader(fileName);
        }
        else if (action.equals("com.weldalio.djpongpongremixfullbass.AudioCache.action.SET_ITEM")) {
            //  Intentionally empty
        }
        else if (action.equals("com.weldalio.djpongpongremixfullbass.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.weldalio.djpongpongremixfullbass.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.weldalio.djpongpongremixfullbass.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.weldalio.djpongpongremixfullbass.extra.AUTOPLAY_INTENT");
            // The boolean result of download is not used here; outcomes reach listeners through
            // broadcasts.
            download(fromUri, overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("com.weldalio.djpongpongremixfullbass.AudioCache.action.DELETE")) {
            deleteCachedFile(intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI"));
        }
        return START_NOT_STICKY;
    }

    /**
     * Saves the current map under the given name, even when another map was registered for that
     * name, because startSaving replaces the registry entry.
     */
    private void saveCache(final String fileName) {
        startSaving(fileName, currentCache);
    }

    /**
     * Switch the current in-memory cache for a different cache.
     * There are two things to do: if the new cache is already in memory,
     * switch to it, otherwise start loading a new cache and create a
     * temporary map.
     */
    private void switchCache(final String newName, boolean merge) {
        // The registry decides the branch: a name with no entry gets a fresh empty map right away,
        // so callers see an empty cache until the loader reports LOADED.
        AudioCacheMap map = getCache(newName);
        if (map == null) {
            // The fresh map receives no entries from the previous current map; merge only applies
            // in the other branch.
            currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            currentCache.statusListener = statusChangeListener;
            // Registered before the load starts, so the name already resolves to this temporary
            // map while loading.
            registerCache(newName, currentCache);
            startLoader(newName);
        }
        else {
            map.deleteListener = deleteListener;
            map.statusListener = statusChangeListener;
            // Runs only when merging was asked for and the target differs from the current map.
            // The previous map is passed to transferFrom on the target, which then becomes
            // current.
            if (merge && currentCache != null && map != currentCache) {
                map.transferFrom(currentCache);
            }
            currentCache = map;
        }
        // Set in both branches, after the new map is chosen, so currentName always names the map
        // now in currentCache.
        currentName = newName;
    }

    /**
     * Handles a LOADED result flagged MERGE_AND_DELETE. For a name other than the active one whose
     * map is registered, that map takes in the current map, becomes current under currentName, and
     * loses its own file and registry entry. For example, with currentName "a" and fileName "b",
     * map b becomes the map for "a", file "b" is deleted, "notfound_b" is set and "b" leaves the
     * registry. The result is true only in that case.
     */
    private boolean mergeLoadedCache(final String fileName) {
        boolean merged = false;
        if (fileName != null && fileName.length() > 0 && !fileName.equals(currentName)) {
            AudioCacheMap map = getCache(fileName);
            if (map != null) {
                map.deleteListener = deleteListener;
                map.statusListener = statusChangeListener;
                if (map != currentCache && currentCache != null) {
                    map.transferFrom(currentCache);
                }
                currentCache = map;
                // Re-registers under the active name, so "a" now resolves to the merged map and a
                // later save of "a" writes it.
                registerCache(currentName, currentCache);

                //  Delete the merged cache file
                File file = getFileStreamPath(fileName);
                String toPath = file.getAbsolutePath();
                if (file.exists()) {
                    // The deletion runs in the background and its result is ignored; the registry
                    // and preference updates below do not wait for it.
                    new DeleteFileTask(new DeleteFileTask.DeleteResultListener() {
                                        @Override
                                        public final void onDeleted(boolean success) {
                                            //  Intentionally empty
                                        }
                                    }).execute(new String[] {toPath});
                }
                // Marks the name before dropping it from the registry, so mergeAndDeleteCache will
                // not ask the loader for this name again.
                setNotFound(this, fileName);
                registerCache(fileName, null);
                merged = true;
            }
        }
        return merged;
    }

    /**
     * Records in the private "AudioCacheService" preferences, under "notfound_" plus the name,
     * that a cache file is gone; mergeAndDeleteCache reads this flag. Null or empty names are
     * ignored, and apply writes the change asynchronously.
     */
    private static void setNotFound(Context context, String fileName) {
        if (fileName != null && fileName.length() > 0) {
            SharedPreferences settings = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + fileName, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Called from onDestroy and whenever the foreground count drops to zero. It saves under
     * currentName, so nothing happens while no named cache is active.
     */
    private void saveCurrentCache() {
        if (hasUnsavedChanges()) {
            startSaving(currentName, currentCache);
        }
    }

    private boolean hasUnsavedChanges() {
        // Unsaved means a status change was stamped after the start of the last confirmed save.
        // For example, a change at 1000 ms and a save started at 1200 ms give false once SAVED,
        // and another change at 1300 ms makes it true again. Loading or merging a cache also
        // stamps lastStatusTime, so a freshly loaded cache counts as changed.
        return lastStatusTime > lastSaveTime;
    }

    /**
     * Starts AudioCacheSaver for a non-empty name and a non-null map, unless that same name is
     * already being saved. A later save of a different name replaces savingFileName, so the
     * receiver then ignores the outcome of the earlier one.
     */
    private void startSaving(final String fileName, final AudioCacheMap cacheToSave) {
        if (fileName != null && fileName.length() > 0 && cacheToSave != null && !fileName.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The registry entry is updated before the saver starts, so the name maps to the exact
            // map being written.
            registerCache(fileName, cacheToSave);
            intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME", fileName);
            savingFileName = fileName;
            // Taken before the saver starts, so any change stamped after this moment still counts
            // as unsaved once SAVED arrives.
            savingStartTime = System.currentTimeMillis();
            // ContextCompat calls startForegroundService on API 26 and above and startService
            // below it.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Starts AudioCacheLoader for a non-empty name unless that name is already loading. If the
     * name was the queued one, the queue is cleared, since the load is now underway.
     */
    final void startLoader(final String fileName) {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME", fileName);
            loadingFileName = fileName;
            startService(intent);
            if (fileName.equals(queuedName)) {
                queuedName = "";
            }
        }
    }

    /**
     * Built once on first use and then reused. Callers change content text and progress on this
     * shared builder, so download resets the text to "" before building the queued notification.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Takes the part after the last '/', or after the last '\' when there is no '/'. For example,
     * "/data/files/song.mp3" gives "song.mp3", "C:\a\b.mp3" gives "b.mp3", "song" is returned as
     * is, "dir/" gives "" and null gives "".
     */
    private static String getFileName(final String path) {
        String fileName;
        if (path == null) {
            fileName = "";
        }
        else {
            int ix = path.lastIndexOf('/');
            if (ix < 0) {
                ix = path.lastIndexOf('\\');
            }
            if (ix >= 0) {
                fileName = path.substring(ix + 1);
            }
            else {
                fileName = path;
            }
        }
        return fileName;
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////// Public methods
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public final String getCacheDirectory() {
        // Empty when there is no current map, which happens after onDestroy.
        return (currentCache != null) ? currentCache.getDirectory() : "";
    }

    /**
     * Creates the set lazily; because it is a set, adding a URI that is already pending changes
     * nothing.
     */
    private void addPending(final String fromUri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<String>();
        }
        pendingDownloads.add(fromUri);
    }

    /**
     * Makes the named cache active. The same name does nothing. With no active name, it switches
     * with merge so the unnamed map's entries can join an already loaded map. Otherwise the old
     * map is registered and saved under its old name before switching without merge. For example,
     * going from "a" to "b" saves "a", then shows "b" or loads it.
     */
    public final void setCurrentCache(final String fileName) {
        if (fileName.length() > 0) {
            if (currentCache != null) {
                if (fileName.equals(currentName)) {
                    return;
                }
                if (currentName == null || currentName.length() <= 0) {
                    switchCache(fileName, true);
                    return;
                }
                // Re-registers the outgoing map so its name keeps resolving to it while the saver
                // runs and after the switch.
                registerCache(currentName, currentCache);
                saveCache(currentName);
            }
            switchCache(fileName, false);
        }
    }

    /**
     * A null map removes the name and a non-null one adds or replaces it; null or empty names are
     * ignored.
     */
    public static void registerCache(String cacheName, AudioCacheMap cache) {
        if (cacheName != null && cacheName.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (cache != null) {
                    cacheMaps.put(cacheName, cache);
                }
                else {
                    cacheMaps.remove(cacheName);
                }
            }
        }
    }

    /**
     * Null for an empty name, an unknown name, or when no map has been registered yet.
     */
    public static AudioCacheMap getCache(String cacheName) {
        if (cacheName != null && cacheName.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(cacheName);
        }
        return null;
    }

    /**
     * Asks AudioCacheLoader to load another cache file for merging. It skips names flagged as not
     * found and the active name, and it bypasses startLoader, so loadingFileName is neither
     * checked nor set. The loader's answer goes to the loader receiver: LOADED merges through
     * mergeLoadedCache, FILE_NOT_FOUND sets the flag, and ERROR is ignored.
     */
    public final void mergeAndDeleteCache(final String fileName) {
        if (fileName.length() > 0) {
            boolean notfound = false;
            if (fileName.length() > 0) {
                SharedPreferences settings = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (settings != null) {
                    notfound = settings.getBoolean("notfound_" + fileName, false);
                }
            }
            if (!notfound && !fileName.equals(currentName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME", fileName);
                intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * True only when the set exists, the URI is non-null and the URI is in the set.
     */
    final boolean isPending(final String fromUri) {
        return (pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri));
    }

    /**
     * Returns true when the URI is already pending, when it is already cached with its file
     * present, or when a download was queued now. It returns false without a current map, for an
     * empty URI, or when the network is down and no cached file exists. Passing overwrite as true
     * skips the cache check.
     */
    public final boolean download(final String fromUri, boolean overwrite, final boolean autoplay, final PendingIntent autoplayIntent) {
        boolean downloading;
        if (isPending(fromUri)) {
            downloading = true;
        }
        else {
            downloading = false;
            if (currentCache != null && fromUri != null && fromUri.length() > 0) {
                // A cached entry whose file is gone on disk falls through to a new download.
                if (!overwrite && currentCache.isCached(fromUri)) {
                    String scPath = currentCache.getPath(fromUri);
                    File scFile = new File(scPath);
                    if (scFile.exists()) {
                        // The existing file is reused: the state becomes READY, ALREADY_IN_CACHE
                        // is broadcast, and no download starts.
                        currentCache.setState(fromUri, State.READY);
                        broadcastAlreadyInCache(fromUri, scPath);
                        downloading = true;
                    }
                }
                if (!downloading && NetworkUtil.isConnected()) {
                    // Foreground mode starts and the count rises only for a download that is
                    // queued, whose end lowers it again.
                    Notification notification = getNotificationBuilder().setContentText("").build();
                    // Foreground starts before the state change, so the queued download is already
                    // covered by the notification.
                    showForegroundNotification(notification);
                    currentCache.setState(fromUri, State.QUEUED);
                    //  Downloaded files will be placed in a temp file
                    new File(currentCache.getDirectory()).mkdirs();
                    String path = currentCache.getTempPath(fromUri);
                    // The entry points at the temporary path from here on, and the value sent
                    // below is read back from the map after this update.
                    currentCache.setPath(fromUri, path);

                    //  Start a download task to download the file to the local path
                    Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI", fromUri);

                    //  Update the path telling where it was downloaded
                    path = currentCache.getPath(fromUri);
                    intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.TO_PATH", path);

                    //  Accept audio files only
                    intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.ACCEPT_HEADER", "audio/*");

                    intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.AUTOPLAY", autoplay);
                    // Tags the request with the active cache name. The receiver compares it with
                    // currentName, and a download finishing after a cache switch goes to
                    // AudioCacheUpdater.
                    intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.AUDIO_CACHE_FILENAME", currentName);
                    intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.TIMESTAMP", System.currentTimeMillis());
                    if (autoplayIntent != null) {
                        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.AUTOPLAY_INTENT", autoplayIntent);
                    }
                    // The downloader is always told not to overwrite, whatever the caller passed.
                    overwrite = false;
                    intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.OVERWRITE", overwrite);
                    // HTML responses are listed as unacceptable on top of the audio-only Accept
                    // header.
                    ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                    unacceptableMimeTypes.add("text/html");
                    intent.putStringArrayListExtra("com.weldalio.djpongpongremixfullbass.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                    startService(intent);
                    // The URI becomes pending only after the downloader is started, so a second
                    // call now returns true at once.
                    addPending(fromUri);
                    downloading = true;
                }
            }
        }
        return downloading;
    }

    public final boolean downloadFile(final String url) {
        return download(url, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING entries of the current map are sent a CANCEL. The state changes
     * later, when FileDownloader broadcasts CANCELLED.
     */
    public final void cancelDownload(final String fromUri) {
        if (currentCache != null && fromUri != null && fromUri.length() > 0) {
            State state = currentCache.getState(fromUri);
            if (state == State.QUEUED || state == State.DOWNLOADING) {
                Intent intent = new Intent("com.weldalio.djpongpongremixfullbass.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI", fromUri);
                intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.AUDIO_CACHE_FILENAME", currentName);
                startService(intent);
            }
        }
    }

    /**
     * Requires a current map, a non-empty URI, a connected network and a cached entry. The result
     * is true whenever these hold, even before the background deletion ends or when the stored
     * path is empty. A missing file is cleared synchronously.
     */
    public final boolean deleteCachedFile(final String fromUri) {
        boolean deleted = false;
        if (currentCache != null && fromUri != null && fromUri.length() > 0 && NetworkUtil.isConnected() && currentCache.isCached(fromUri)) {
            final String path = currentCache.getPath(fromUri);
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    // The map is kept here, as the service may be destroyed before the task ends.
                    final AudioCacheMap cache = currentCache;
                    DeleteFileTask task = new DeleteFileTask(new DeleteFileTask.DeleteResultListener() {
                        @Override
                        public final void onDeleted(final boolean success) {
                            if (success) {
                                cache.setFlag(fromUri, false);
                                cache.setState(fromUri, State.READY);
                                broadcastDeleted(fromUri, path);
                            }
                            else {
                                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    });
                    task.execute(new String[] {path});
                }
                else {
                    // There is nothing on disk to remove, so the entry is reset at once and no
                    // DELETED broadcast is sent.
                    currentCache.setFlag(fromUri, false);
                    currentCache.setState(fromUri, State.READY);
                }
            }
            deleted = true;
        }
        return deleted;
    }

    /**
     * Falls back to CacheItem.empty() rather than null when no map is active.
     */
    public final CacheItem getCacheItem(final String fromUri) {
        if (currentCache != null) {
            return currentCache.getItem(fromUri);
        }
        return CacheItem.empty();
    }

    /**
     * Answers through contains, and gives false without a current map.
     */
    public final boolean isAvailable(final String fromUri) {
        boolean available = false;
        if (currentCache != null) {
            available = currentCache.contains(fromUri);
        }
        return available;
    }

    /**
     * Answers through isCached, and gives false without a current map.
     */
    public final boolean hasCachedFile(final String fromUri) {
        boolean cached = false;
        if (currentCache != null) {
            cached = currentCache.isCached(fromUri);
        }
        return cached;
    }

    /**
     * Empty when no map is active.
     */
    public final String getCachedPath(final String fromUri) {
        String path = "";
        if (currentCache != null) {
            path = currentCache.getPath(fromUri);
        }
        return path;
    }

    /**
     * Empty when no map is active.
     */
    public final String getCachedFileName(final String fromUri) {
        String fileName = "";
        if (currentCache != null) {
            fileName = currentCache.getFileName(fromUri);
        }
        return fileName;
    }

    /**
     * Each setter below writes to the current map and is silently dropped when there is none.
     */
    public final void setItemStateWithProgress(final String fromUri, int progressPercent, final State state) {
        if (currentCache != null) {
            currentCache.setStateWithProgress(fromUri, progressPercent, state);
        }
    }

    public final void setItemState(final String fromUri, final State state) {
        if (currentCache != null) {
            currentCache.setState(fromUri, state);
        }
    }

    public final void setItemProgress(final String fromUri, int progressPercent) {
        if (currentCache != null) {
            currentCache.setProgress(fromUri, progressPercent);
        }
    }

    public final void setItemFlag(final String fromUri, boolean value) {
        if (currentCache != null) {
            currentCache.setFlag(fromUri, value);
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////// FileDownloader notifications
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * isCurrent tells whether the result was tagged with the active cache name. A result for
         * another cache is still applied when the current map holds the URI; otherwise only
         * DOWNLOADED has a further path, through the updater.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String audioCacheFileName = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrent = (audioCacheFileName != null && audioCacheFileName.equals(currentName));

            if ("com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || currentCache.contains(fromUri)) {
                        //  Set state to DOWNLOADING
                        final String path = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.TO_PATH");
                        // Also adds the URI to the pending set, which covers downloads not started
                        // by download; the foreground count is not changed here.
                        currentCache.setState(fromUri, State.DOWNLOADING);
                        addPending(fromUri);

                        //  Notify listeners
                        Intent bintent = new Intent();
                        bintent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.DOWNLOADING");
                        bintent.addCategory(Intent.CATEGORY_DEFAULT);
                        bintent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI", fromUri);
                        bintent.putExtra("com.weldalio.djpongpongremixfullbass.extra.TO_PATH", path);
                        localBroadcast.sendBroadcast(bintent);
                    }
                }
            }

            if ("com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || currentCache.contains(fromUri)) {
                        final String path = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.TO_PATH");
                        // The flag is set before the state becomes DOWNLOADED.
                        currentCache.setFlag(fromUri, true);
                        currentCache.setState(fromUri, State.DOWNLOADED);
                        // The autoplay intent rides along in the downloader's broadcast, and a
                        // cancelled PendingIntent is ignored.
                        if (intent.getBooleanExtra("com.weldalio.djpongpongremixfullbass.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.weldalio.djpongpongremixfullbass.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    //  The autoplay intent is no longer valid
                                }
                            }
                        }
                        // Computed before the URI leaves the pending set, since isPending would be
                        // false afterwards.
                        boolean updateForeground = (isCurrent || isPending(fromUri));
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(fromUri, path);
                        // For example, with two queued downloads the count is 2. The first
                        // DOWNLOADED brings it to 1 and the notification stays; the second brings
                        // it to 0, which saves the cache and removes the notification.
                        if (updateForeground) {
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                    // Runs whenever the tag names another cache or is missing, even if the current
                    // map was updated above. startUpdaterSetDownloaded ignores a missing name.
                    if (!isCurrent) {
                        //  Let AudioCacheUpdater mark the item as downloaded in its own cache
                        final String path = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.TO_PATH");
                        startUpdaterSetDownloaded(AudioCacheService.this, audioCacheFileName, fromUri, path, intent);
                    }
                }
            }
            else if ("com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUri = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || currentCache.contains(fromUri)) {
                        long progressBytes = intent.getLongExtra("com.weldalio.djpongpongremixfullbass.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.weldalio.djpongpongremixfullbass.extra.TOTAL_BYTES", 0);
                        final String path = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.TO_PATH");
                        // The notification shows only the last segment of the target path.
                        String fileName = (path != null) ? getFileName(path) : "";
                        Notification notification = getNotificationBuilder()
                                .setContentText(fileName)
                                .setProgress((int) totalBytes, (int) progressBytes, false)
                                .build();
                        // Uses the same id as startForeground, so the foreground notification
                        // itself shows the progress.
                        notificationManager.notify(R.id.audio_download_notification,  notification);
                    }
                }
            }
            else if ("com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || currentCache.contains(fromUri)) {
                        // Cancellation, like an error below, lowers the foreground count only for
                        // a current or pending download, mirroring DOWNLOADED.
                        currentCache.setState(fromUri, State.CANCELLED);
                        if (isCurrent || isPending(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            else if ("com.weldalio.djpongpongremixfullbass.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || currentCache.contains(fromUri)) {
                        // A non-empty message from the downloader goes out in its own ERROR
                        // broadcast; otherwise the generic broadcastError is used.
                        currentCache.setState(fromUri, State.ERROR);
                        final String message = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.ERROR_MESSAGE");
                        if (message != null && message.length() > 0) {
                            Intent bintent = new Intent();
                            bintent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.ERROR");
                            bintent.addCategory(Intent.CATEGORY_DEFAULT);
                            bintent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FILE", message);
                            localBroadcast.sendBroadcast(bintent);
                        }
                        else {
                            broadcastError();
                        }
                        if (isCurrent || isPending(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////// AudioCacheSaver notifications
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        /**
         * Acts only on outcomes for the save in flight; results for any other name are ignored.
         * All three outcomes clear savingFileName and start a queued load if there is one. Cancel
         * and error leave lastSaveTime unchanged, so the cache still counts as unsaved.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.weldalio.djpongpongremixfullbass.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String fileName = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    // Changes made while the save ran stay unsaved.
                    lastSaveTime = savingStartTime;
                    Intent bintent = new Intent();
                    bintent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.SAVED");
                    bintent.addCategory(Intent.CATEGORY_DEFAULT);
                    bintent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME", fileName);
                    localBroadcast.sendBroadcast(bintent);
                    savingFileName = "";
                    // The queued load starts only once the save is over; startLoader clears the
                    // queued name itself, and the assignment after it repeats that.
                    if (queuedName != null && queuedName.length() > 0) {
                        startLoader(queuedName);
                        queuedName = "";
                    }
                }
            }
            else if ("com.weldalio.djpongpongremixfullbass.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastCancelled(fileName);
                    savingFileName = "";
                    if (queuedName != null && queuedName.length() > 0) {
                        startLoader(queuedName);
                        queuedName = "";
                    }
                }
            }
            else if ("com.weldalio.djpongpongremixfullbass.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String fileName = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastError();
                    savingFileName = "";
                    if (queuedName != null && queuedName.length() > 0) {
                        startLoader(queuedName);
                        queuedName = "";
                    }
                }
            }
        }
    }

    /**
     * Each broadcast helper sends a local broadcast with CATEGORY_DEFAULT, which matches the
     * category the receivers in onCreate filter on.
     */
    final void broadcastDeleted(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI", fromUri);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.TO_PATH", toPath);
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Sent by download when the URI already has a file on disk, instead of starting a download.
     */
    private void broadcastAlreadyInCache(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI", fromUri);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.TO_PATH", toPath);
        localBroadcast.sendBroadcast(intent);
    }

    final void broadcastDownloaded(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FROM_URI", fromUri);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.TO_PATH", toPath);
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Carries both the message and the URI, unlike broadcastError, which sends an empty FILE
     * extra.
     */
    final void broadcastErrorMessage(final String fromUri, final String message) {
        Intent intent = new Intent();
        intent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FILE", fromUri);
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Sent after a load or a merge has been applied to the current cache.
     */
    final void broadcastLoaded(final String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME", fileName);
        localBroadcast.sendBroadcast(intent);
    }

    final void broadcastCancelled(final String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME", fileName);
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * Generic failure with no message and an empty FILE extra, used when no detail is available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.weldalio.djpongpongremixfullbass.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldalio.djpongpongremixfullbass.extra.FILE", "");
        localBroadcast.sendBroadcast(intent);
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////// AudioCacheLoader notifications
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        /**
         * Plain LOADED is applied only when its name is still active, so a load for a cache the
         * user switched away from is ignored. Results flagged MERGE_AND_DELETE take the merge
         * paths: LOADED merges, FILE_NOT_FOUND sets the not-found flag, and ERROR is dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.weldalio.djpongpongremixfullbass.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    if (intent.getBooleanExtra("com.weldalio.djpongpongremixfullbass.extra.MERGE_AND_DELETE", false)) {
                        if (mergeLoadedCache(fileName)) {
                            // Only a successful merge is stamped and announced; a merge whose map
                            // is absent sends nothing.
                            lastStatusTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    }
                    else if (fileName.equals(currentName)) {
                        // The name is already current, so switchCache finds the registry entry for
                        // it and merges the temporary map into it before making it current.
                        switchCache(fileName, true);
                        if (fileName.equals(queuedName)) {
                            queuedName = "";
                        }
                        lastStatusTime = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        // Cleared last, after the switch, so a new load of this name can start
                        // again.
                        loadingFileName = "";
                    }
                }
            }
            else if ("com.weldalio.djpongpongremixfullbass.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            }
            else if ("com.weldalio.djpongpongremixfullbass.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String fileName = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME");
                if (intent.getBooleanExtra("com.weldalio.djpongpongremixfullbass.extra.MERGE_AND_DELETE", false)) {
                    // Flagging the name stops mergeAndDeleteCache from asking for this file again.
                    setNotFound(AudioCacheService.this, fileName);
                }
                else if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
            else if ("com.weldalio.djpongpongremixfullbass.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String fileName = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.FILENAME");
                if (!intent.getBooleanExtra("com.weldalio.djpongpongremixfullbass.extra.MERGE_AND_DELETE", false)) {
                    if (fileName != null && fileName.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////// AudioCacheUpdater notifications
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        /**
         * Handles outcomes for downloads handed to AudioCacheUpdater, matched by the KEY extra.
         * SAVED always broadcasts DOWNLOADED and runs autoplay; cancel and error act only on
         * pending URIs. A pending URI leaves the set and lowers the foreground count.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.weldalio.djpongpongremixfullbass.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    final String path = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.PATH");
                    if (intent.getBooleanExtra("com.weldalio.djpongpongremixfullbass.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.weldalio.djpongpongremixfullbass.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                //  The autoplay intent is no longer valid
                            }
                        }
                    }
                    // The pending check comes after autoplay, so playback is triggered even for a
                    // URI this instance no longer tracks.
                    if (isPending(fromUri)) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                        broadcastDownloaded(fromUri, path);
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                    else {
                        broadcastDownloaded(fromUri, path);
                    }
                }
            }
            else if ("com.weldalio.djpongpongremixfullbass.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    // A cancel or error for a URI that is not pending is ignored, and no broadcast
                    // is sent for it.
                    if (isPending(fromUri)) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ("com.weldalio.djpongpongremixfullbass.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.weldalio.djpongpongremixfullbass.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isPending(fromUri)) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires a non-empty cache name, URI and path. All extras of the downloader's broadcast are
     * copied, so AUTOPLAY and the pending intent travel on to the updater. The three explicit
     * extras are put afterwards and replace any copied values.
     */
    private static void startUpdaterSetDownloaded(AudioCacheService audioCacheService, String audioCacheFileName, String fromUri, String path, Intent intent) {
        if (audioCacheFileName != null && !audioCacheFileName.isEmpty() && fromUri != null && !fromUri.isEmpty() && path != null && !path.isEmpty()) {
            Intent i = new Intent("com.weldalio.djpongpongremixfullbass.AudioCacheUpdater.action.SET_DOWNLOADED", null, audioCacheService.getApplicationContext(), AudioCacheUpdater.class);
            if (intent != null) {
                i.putExtras(intent.getExtras());
            }
            i.putExtra("com.weldalio.djpongpongremixfullbass.extra.AUDIO_CACHE_FILENAME", audioCacheFileName);
            i.putExtra("com.weldalio.djpongpongremixfullbass.extra.KEY", fromUri);
            i.putExtra("com.weldalio.djpongpongremixfullbass.extra.PATH", path);
            // Started as a foreground service through ContextCompat, like the saver.
            ContextCompat.startForegroundService(audioCacheService, i);
        }
    }

    private void showForegroundNotification(final Notification notification) {
        // Every call raises the count by one. Terminal events for tracked downloads (finished,
        // cancelled, failed, or the updater's outcome) lower it, and the notification is removed
        // only when the count is back to zero. download() calls this for each download it queues.
        foregroundCount++;
        // Repeated calls reuse one notification id, so a later call replaces the shown
        // notification instead of adding another.
        startForeground(R.id.audio_download_notification,  notification);
    }
}
