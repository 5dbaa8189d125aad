/*
 * Loads, expands and saves a single playlist on the IntentService worker thread, one queued
 * request at a time, and reports each outcome through local broadcasts. The playlist in use is
 * kept in a static field: a load stores what it read, an expand replaces it with a copy built from
 * four resource string arrays, and a save writes it to a file. Each step records a status both in
 * a volatile field and in a private shared preferences file, so the static queries such as
 * isLoading can read it from any context. A cancel request skips the queue in onStartCommand,
 * flags the running loader or expander and stops the service.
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

/**
 * A playlist manager background service.
 */
public class Audioplayer_1608084418_c1ae1bfed2_PlaylistManager extends IntentService {
	/**
	 * Prefix for each action string below; the extra keys use a different prefix, so receivers
	 * must use these constants rather than rebuild the keys.
	 */
	private static final String PACKAGE_PREFIX = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608084418_c1ae1bfed2.PlaylistManager.";

	// name of the shared preferences file that holds the status
	private static final String PREFS_NAME = "com.weldalio.djpongpongremixfullbass.Audioplayer_1608084418_c1ae1bfed2.PlaylistManager";

	//region status keys for shared preferences values
	private static final String KEY_STATUS = "STATUS";
	//endregion

	//region actions for operations that this service can perform
	////// actions for requests
	private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";

	/**
	 * Package-visible; its handler reads the four resource id extras, a filename and the
	 * save-after-expanding flag.
	 */
	static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";

	private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";

	/**
	 * Acted on in onStartCommand on the main thread instead of in the queue, so it can reach a
	 * load or expand that is already running.
	 */
	private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

	////// actions for broadcasts
	static final String ACTION_COMPLETED_LOADING = PACKAGE_PREFIX +
			"broadcast.PLAYLIST_LOADED";

	/**
	 * Carries only the filename that was written.
	 */
	private static final String ACTION_PLAYLIST_SAVED = PACKAGE_PREFIX +
			"broadcast.PLAYLIST_SAVED";

	static final String ACTION_COMPLETED_EXPANDING = PACKAGE_PREFIX +
			"broadcast.PLAYLIST_EXPANDED";

	/**
	 * Sent when a load ends without cancellation but with no playlist; EXTRA_STATUS then holds
	 * STALE, NOT_FOUND or ERROR_LOADING.
	 */
	static final String ACTION_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX +
			"broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Carries the status name plus whichever of filename or playlist id the failing step knew.
	 */
	private static final String ACTION_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
	//endregion

	//region extras to add to intents
	private static final String EXTRA_FILENAME = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.FILENAME";
	/**
	 * createLoadIntent puts 0 here, which turns the staleness check off; a load intent without
	 * this extra gets one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.PLAYLIST_ID";
	//// for expanding
	private static final String EXTRA_FILES_RES_ID = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Only honoured together with a non-empty EXTRA_FILENAME.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	//// for error indication
	private static final String EXTRA_STATUS = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.STATUS";
	//endregion

	private static Playlist currentPlaylist;

	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * The field is static, so the playlist set here stays reachable after the service instance is
	 * destroyed.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.currentPlaylist = playlist;
	}

	//region Statuses
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Reads the persisted status, not the instance field, so it needs no running service;
	 * EXPANDING counts as both loading and saving (see isSaving).
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1608084418_c1ae1bfed2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero fails the maxAgeMillis > 0 test in loadPlaylist, so the file is read whatever its
		// age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Gives UNKNOWN when the key was never written; the stored value is an enum name from
	 * persistStatus, and valueOf would throw on any other string.
	 */
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Field first, then preferences; broadcastError and the not-loaded broadcast read the field,
	 * so status must be set before they are called.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(KEY_STATUS, status);
	}
	//endregion

	//region playlist loading and saving

	private volatile Playlist.PlaylistLoader loader;

	private LocalBroadcastManager broadcastManager;

	private volatile Playlist.PlaylistExpander expander;

	private volatile boolean cancelled;

	/**
	 * Returns null when the header read was cancelled or failed, the file is stale, missing or
	 * unreadable; the status set here tells which. Staleness example: start 10,000, header
	 * timestamp 4,000 gives an age of 6,000, which is skipped when maxAgeMillis is 5,000. A
	 * negative age (timestamp in the future) also counts as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Kept in a field so onStartCommand and onDestroy can mark it cancelled while open or read
		// run on the worker thread.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before opening, so the time spent reading the header is not counted
				// against the file's age.
				long startTime = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					boolean skipLoad = false;
					long age = (startTime - loader.timestamp);
					// A zero or negative limit leaves skipLoad false and always reads.
					if (maxAgeMillis > 0) {
						skipLoad = (age < 0 || age > maxAgeMillis);
					}
					if (skipLoad) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);		// give the playlist to the player service
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException io) {
				io.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reports only through status and broadcasts; a null playlist or an empty or null filename
	 * fails before any loader is made.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any loader left from a load; while status is SAVING, cancel and onDestroy
			// leave it alone so a file write is not cut short.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException ex) {
					ex.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void broadcastPlaylistSaved(String saveToFileNameOnly) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, saveToFileNameOnly);
		// broadcastManager is set in onCreate, which runs before any intent is handled.
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the field, so the caller's setStatus decides which status the receiver sees.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	//endregion

	//region service implementation
	public Audioplayer_1608084418_c1ae1bfed2_PlaylistManager() {
		// Names the worker thread that runs onHandleIntent.
		super("Audioplayer_1608084418_c1ae1bfed2_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread for every start, even while the worker is busy with an earlier
		// request.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				// Nothing in this class resets the flag, so a load handled later by the same
				// instance reports CANCELLED_LOADING.
				cancelled = true;
				if (loader != null && status != PlaylistStatus.SAVING) {
					loader.stopReason = Playlist.PlaylistLoader.StopReason.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The cancel intent still reaches super below and is queued; onHandleIntent
				// ignores it.
				stopSelf();
			}
		}
		// Queues the intent for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Only the one-day default applies when the extra is absent; see createLoadIntent
				// for the 0 case.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a playlist read just before a
					// cancel is dropped and not made current.
					if (cancelled || (loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						Intent responseIntent = new Intent();
						responseIntent.setAction(ACTION_COMPLETED_LOADING);
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast, so a receiver can fetch it with
						// getCurrentPlaylist.
						setCurrentPlaylist(playlist);
						responseIntent.putExtra(EXTRA_FILENAME, filename);
						responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(responseIntent);
					} else {
						Intent responseIntent = new Intent();
						responseIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						responseIntent.putExtra(EXTRA_STATUS, status.name());
						responseIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(responseIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever an earlier load or expand left as the current
				// playlist.
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String errorPlaylistId = playlist.id;
					Playlist expandedPlaylist = null;
					// Default 0 is not a valid resource id, and Resources.getStringArray throws
					// for it, so all four ids are needed.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveToFileNameOnly = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename is null, and "".equals(null) is false, so performSave can
					// be true; savePlaylist then gets null and reports ERROR_SAVING.
					boolean performSave = (!"".equals(saveToFileNameOnly) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// A cancel that came in before expansion began ends the request here without
					// building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id,
									playlist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(
										descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expander is created with id and title only; the other
								// metadata is copied so the expanded playlist keeps it.
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;
								expander.category = playlist.category;
								expandedPlaylist = expander.addTracks(files, titles, descriptions,
										trackTypes).build();
							}
						}
					}
					// A cancel during addTracks or build wins over any result that was produced.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, errorPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);	// pass the unexpanded playlist to the player service
						Intent responseIntent = new Intent();
						responseIntent.setAction(ACTION_COMPLETED_EXPANDING);
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist becomes current before receivers are told.
						setCurrentPlaylist(expandedPlaylist);
						responseIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(responseIntent);

						// Saving follows the expanded broadcast, so status moves on from EXPANDED
						// to SAVING and then SAVED or ERROR_SAVING.
						if (performSave) {
							savePlaylist(expandedPlaylist, saveToFileNameOnly);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, errorPlaylistId);
					}
				} else {
					// No current playlist, so there is no id to report either.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again when its arguments are valid, or ERROR_SAVING
				// when they are not.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public void onDestroy() {
		// Marks only a loader that is still pending or running, and never during a save.
		if (status != PlaylistStatus.SAVING &&
				loader != null && (loader.isPending() || loader.isRunning())) {
			loader.stopReason = Playlist.PlaylistLoader.StopReason.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes at once, so a readStatus call right after setStatus already sees
				// the new value.
				editor.commit();
			}
		}
	}

	//endregion
}
