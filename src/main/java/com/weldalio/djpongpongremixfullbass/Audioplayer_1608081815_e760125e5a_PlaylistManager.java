/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * picking the job from the intent action and reporting each result to in-process receivers by
 * local broadcast. Each status change goes both into a volatile field and into private shared
 * preferences, so the static isLoading, isSaving and isExpanding helpers can read the last status
 * from any context without a service instance. The playlist last loaded or expanded sits in a
 * static field; expand and save read it from there rather than from the intent. Cancel intents are
 * caught in onStartCommand so they can reach the loader or expander that the worker thread is
 * using.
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

public class Audioplayer_1608081815_e760125e5a_PlaylistManager extends IntentService {

  /**
   * Read into EXTRA_STATUS by broadcastPlaylistNotLoaded and broadcastError, so setStatus must run
   * before those broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent uses
   * this on the worker thread.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Only ever set to true, so once a cancel arrives every later job queued in this instance
   * reports as cancelled.
   */
  private volatile boolean cancelled;
  private static final String ACTION_PREFIX = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608081815_e760125e5a.PlaylistManager.";
  private static final String EXTRA_PREFIX = "com.weldalio.djpongpongremixfullbass.PlaylistManager.";
  protected static final String ACTION_LOAD = ACTION_PREFIX
      + "action.LOAD";
  protected static final String ACTION_SAVE = ACTION_PREFIX
      + "action.SAVE";
  protected static final String ACTION_EXPAND = ACTION_PREFIX
      + "action.EXPAND";
  protected static final String ACTION_CANCEL = ACTION_PREFIX
      + "action.CANCEL";
  protected static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
      + "broadcast.PLAYLIST_LOADED";
  protected static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
      + "broadcast.PLAYLIST_NOT_LOADED";
  protected static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
      + "broadcast.PLAYLIST_SAVED";
  protected static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
      + "broadcast.PLAYLIST_EXPANDED";
  protected static final String BROADCAST_ERROR = ACTION_PREFIX
      + "broadcast.ERROR";
  protected static final String EXTRA_STATUS = EXTRA_PREFIX
      + "extra.STATUS";
  protected static final String EXTRA_FILENAME = EXTRA_PREFIX
      + "extra.FILENAME";
  protected static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
      + "extra.PLAYLIST_ID";
  /**
   * Private, so outside this class only createLoadIntent sets it; a value of 0 or less turns off
   * the age check in loadPlaylist.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
      + "extra.MAX_AGE_MILLISECS";
  protected static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
      + "extra.TITLES_RES_ID";
  protected static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
      + "extra.FILES_RES_ID";
  protected static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
      + "extra.DESCRIPTIONS_RES_ID";
  protected static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
      + "extra.TRACK_TYPES_RES_ID";
  protected static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
      + "extra.SAVE_AFTER_EXPANDING";
  private static final String PREF_STATUS = "STATUS";
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  /**
   * Static so it outlives the service instance; replaced just before the loaded and expanded
   * broadcasts go out, and read by expand and save.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1608081815_e760125e5a_PlaylistManager() {
    super("Audioplayer_1608081815_e760125e5a_PlaylistManager");
  }

  /**
   * Runs on the main thread before the intent is queued, so a cancel reaches the job in progress
   * instead of waiting behind it. The loader is left alone while SAVING so a save is not stopped,
   * and super still queues the cancel intent, which onHandleIntent ignores.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (null != intent) {
      if (ACTION_CANCEL.equals(intent.getAction())) {
        cancelled = true;
        if (null != loader && status != PlaylistStatus.SAVING)
          loader.stopReason = Playlist.PlaylistLoader.StopReason.CANCELLED;
        if (null != expander)
          expander.cancel();
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (null != intent) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // defaults to one day
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            DateUtils.DAY_IN_MILLIS);
        // A missing filename gives ERROR_LOADING; broadcastError leaves out the filename extra
        // when it is null.
        if (null == filename || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
          // Cancellation is checked after the load returns; the expander test also counts an
          // expander left over from an earlier expand in this instance.
          if (cancelled || (null != loader && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            // A null playlist here means stale, not found, failed or stopped; the status set in
            // loadPlaylist travels in EXTRA_STATUS so receivers can tell which.
            if (null != playlist) {
              broadcastPlaylistLoaded(playlist, filename);
            } else {
              broadcastPlaylistNotLoaded(filename);
            }
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist expandedPlaylist = null;
        Playlist incompletePlaylist = getCurrentPlaylist();
        String playlistId = (null != incompletePlaylist) ? incompletePlaylist.id : null;
        if (null == incompletePlaylist) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } else {
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Only an empty filename or an absent flag turns saving off; a null filename passes here
          // and savePlaylist then reports ERROR_SAVING.
          final boolean saveAfterExpanding = !"".equals(filename)
              && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          // A cancel that arrived before the expander exists ends the job here, with the playlist
          // id in the error broadcast.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, incompletePlaylist.id);
            return;
          } else if (incompletePlaylist != null) {
            Resources resources = getResources();
            if (null != resources) {
              // Stored in the field before addTracks runs so a cancel from onStartCommand or
              // onDestroy can stop it midway.
              expander = new Playlist.PlaylistExpander(incompletePlaylist.id, incompletePlaylist.name);
              if (null != expander) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // Metadata is copied from the incomplete playlist so the built playlist keeps it;
                // only the track arrays come from resources.
                expander.description = incompletePlaylist.description;
                expander.artist = incompletePlaylist.artist;
                expander.album = incompletePlaylist.album;
                expander.coverArt = incompletePlaylist.coverArt;
                expandedPlaylist = expander.addTracks(files, titles,
                    descriptions, trackTypes).build();
              }
            }
          }
          // Checked after build, so a cancelled expansion is reported as cancelled even when build
          // returned a playlist.
          if (null != this.expander && this.expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else {
            if (null != expandedPlaylist) {
              setStatus(PlaylistStatus.EXPANDED);
              // AudioService gets the incomplete playlist, while the broadcast carries the
              // expanded one and replaces the current playlist.
              AudioService.onPlaylistExpanded(incompletePlaylist);
              broadcastPlaylistExpanded(expandedPlaylist);
              // Saving runs on the same worker thread after the broadcast, so the status moves
              // from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
              if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            }
          }
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever the static current playlist holds; when it is null, savePlaylist reports
        // ERROR_SAVING.
        final Playlist playlistToSave = getCurrentPlaylist();
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlistToSave, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // cancellation is handled in onStartCommand
      }
    }
  }

  /**
   * Returns null when the load is cancelled, stopped, stale, not found or fails. Cancel leaves the
   * status at LOADING; a stop on failure sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist playlist = null;
    // Kept in the field before open so a cancel can set its stopReason while it is reading.
    loader = new Playlist.PlaylistLoader();
    if (null == loader)
      return playlist;
    try {
      // Taken before open so the time spent opening does not count toward the age.
      final long initialTimeMillis = System.currentTimeMillis();
      loader.open(this, filename);
      if (!loader.isCancelled() && !loader.isFailed()) {
        final long age = initialTimeMillis - loader.timestamp;
        // With the one-day default of 86,400,000 ms, a timestamp two hours old gives age 7,200,000
        // and is FRESH. A timestamp later than now gives a negative age and is STALE, and a max
        // age of 0 skips the test.
        if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
          playlist = loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        } else {
          setStatus(PlaylistStatus.STALE);
        }
      } else if (loader.isFailed()) {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  private void savePlaylist(Playlist playlistToSave, String filename) {
    IOException ioException = null;
    if (null == playlistToSave || null == filename || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the field with a loader wrapping the playlist; onStartCommand and onDestroy skip
      // stopping it while the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlistToSave);
      if (null == loader)
        return;
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
      } catch (IOException e) {
        ioException = e;
      }
      if (null != ioException) {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }

  /**
   * commit writes the preference synchronously, so once this returns readStatus in the same
   * process sees the new status.
   */
  private void setStatus(PlaylistStatus playlistStatus) {
    this.status = playlistStatus;
    saveStatusPreference(PREF_STATUS, playlistStatus);
  }

  private void broadcastPlaylistLoaded(Playlist loadedPlaylist, String fileName) {
    if (null == loadedPlaylist)
      return;
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Set before sending so receivers that call getCurrentPlaylist get the playlist this broadcast
    // announces.
    setCurrentPlaylist(loadedPlaylist);
    intent.putExtra(EXTRA_FILENAME, fileName);
    intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
    // Created in onCreate; LocalBroadcastManager delivers only to receivers in this process.
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String fileName) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistNotLoaded(String fileName) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
    if (null == expandedPlaylist)
      return;
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Same ordering as the loaded broadcast: the current playlist is replaced before receivers are
    // told.
    setCurrentPlaylist(expandedPlaylist);
    intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
    broadcastManager.sendBroadcast(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // Mirrors the cancel path but only touches a loader or expander that is still pending or
    // running.
    if (status != PlaylistStatus.SAVING) {
      if (null != loader && (loader.isPending() || loader.isRunning())) {
        loader.stopReason = Playlist.PlaylistLoader.StopReason.CANCELLED;
      }
    }
    if (null != expander && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Returns UNKNOWN when no status was ever stored; a stored name that is not a PlaylistStatus
   * constant makes valueOf throw IllegalArgumentException. The preference file name must match the
   * one in saveStatusPreference.
   */
  private static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(
        "com.weldalio.djpongpongremixfullbass.Audioplayer_1608081815_e760125e5a.PlaylistManager", Context.MODE_PRIVATE);
    if (null != prefs) {
      if (prefs.contains(PREF_STATUS)) {
        String value = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
        readStatus = PlaylistStatus.valueOf(value);
      }
    }
    return readStatus;
  }

  private void saveStatusPreference(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(
        "com.weldalio.djpongpongremixfullbass.Audioplayer_1608081815_e760125e5a.PlaylistManager", Context.MODE_PRIVATE);
    if (null != prefs) {
      SharedPreferences.Editor e = prefs.edit();
      if (null != e) {
        e.putString(key, status.name());
        e.commit();
      }
    }
  }

  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Sends the status already set by the caller, such as ERROR_SAVING or CANCELLED_EXPANDING.
    intent.putExtra(EXTRA_STATUS, status.name());
    if (null != filename) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (null != playlistId) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  /**
   * EXPANDING counts as saving here and as loading in isLoading.
   */
  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static Intent createLoadIntent(Context context, String filename) {
    Intent loadIntent = new Intent(Audioplayer_1608081815_e760125e5a_PlaylistManager.ACTION_LOAD, null,
        context, Audioplayer_1608081815_e760125e5a_PlaylistManager.class);
    loadIntent.putExtra(Audioplayer_1608081815_e760125e5a_PlaylistManager.EXTRA_FILENAME, filename);
    // A max age of 0 turns off the staleness check, so loads started here accept a file of any
    // age; the one-day default applies only when the extra is absent.
    loadIntent.putExtra(Audioplayer_1608081815_e760125e5a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
    return loadIntent;
  }

}
