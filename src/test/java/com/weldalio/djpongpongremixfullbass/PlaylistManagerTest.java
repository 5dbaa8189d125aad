/*
 * Runs the same scenarios against five playlist managers whose static helpers go by different
 * names. Each row of managers() names the class, its prefix getter, the suffix of its
 * current-playlist getter and setter, and its loading and saving checks. Every static helper is
 * reached by reflection through call(). Every service run goes through run(), which records the
 * five broadcast kinds, feeds all its intents to one instance, then finishes and destroys it. The
 * tests cover saving and loading a playlist, expanding it from resource arrays, the failure and
 * cancel broadcasts, and the status checks read back from shared preferences.
 */
package com.weldalio.djpongpongremixfullbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * LOAD, EXPAND, SAVE, CANCEL and the status checks of each of the five playlist managers, started
 * as Android starts an IntentService.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extras use this one fixed prefix for all five managers, while actions and broadcasts use
     * each manager's own prefix.
     */
    private static final String EXTRA = "com.weldalio.djpongpongremixfullbass.PlaylistManager.extra.";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> managers() {
        return Arrays.asList(new Object[][] {
            {"Audioplayer_1608080283_c23f8e9f1b", "getPrefix", "CurrentPlaylist", "isLoadingOrExpanding", "isSavingOrExpanding"},
            {"Audioplayer_1608081815_e760125e5a", "getActionPrefix", "CurrentPlaylist", "isLoading", "isSaving"},
            {"Audioplayer_1608082602_6c6ce02f97", "getIntentPrefix", "LastPlaylist", "isLoading", "isSaving"},
            {"Audioplayer_1608083575_c4c28415e1", "getActionPrefix", "LoadedPlaylist", "isLoadingOrExpanding", "isSavingOrExpanding"},
            {"Audioplayer_1608084418_c1ae1bfed2", "getPackagePrefix", "CurrentPlaylist", "isLoading", "isSaving"},
        });
    }

    private final Class<?> type;
    private final String prefix;
    private final String playlistAccessor;
    private final String loadingCheck;
    private final String savingCheck;

    public PlaylistManagerTest(String screen, String prefixGetter, String playlistAccessor, String loadingCheck,
            String savingCheck) throws Exception {
        // The row's screen name plus "_PlaylistManager" gives the class under test.
        type = Class.forName(getClass().getPackage().getName() + "." + screen + "_PlaylistManager");
        prefix = (String) call(prefixGetter);
        this.playlistAccessor = playlistAccessor;
        this.loadingCheck = loadingCheck;
        this.savingCheck = savingCheck;
    }

    private Object call(String name, Object... args) throws Exception {
        // Matches on the name alone and invokes the first declared method found with a null
        // receiver, so only static methods can be called, and the arguments must fit that first
        // match.
        for (java.lang.reflect.Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private void setPlaylist(Playlist playlist) throws Exception {
        call("set" + playlistAccessor, playlist);
    }

    private Playlist playlist() throws Exception {
        return (Playlist) call("get" + playlistAccessor);
    }

    private Intent intent(String action) {
        // Actions take the manager's own prefix, e.g. prefix + "action.SAVE", and target its class
        // explicitly.
        return new Intent(prefix + "action." + action).setClass(AppRunner.context(), type);
    }

    private Intent load(String filename) throws Exception {
        return (Intent) call("createLoadIntent", AppRunner.context(), filename);
    }

    private Intent expand() {
        // Every manager expands from the arrays of the Audioplayer_1608081815_e760125e5a screen,
        // which give two tracks, the second being track2.mp3 titled "Remix 2".
        return intent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.audioplayer_1608081815_e760125e5a_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.audioplayer_1608081815_e760125e5a_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.audioplayer_1608081815_e760125e5a_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.audioplayer_1608081815_e760125e5a_track_types);
    }

    /** Delivers the intents, in order, to one running instance and returns its broadcasts. */
    private List<Intent> run(Intent... intents) {
        List<Intent> broadcasts = AppRunner.record(prefix + "broadcast.ERROR", prefix + "broadcast.PLAYLIST_LOADED",
                prefix + "broadcast.PLAYLIST_NOT_LOADED", prefix + "broadcast.PLAYLIST_SAVED",
                prefix + "broadcast.PLAYLIST_EXPANDED");
        // The first intent starts the instance and the rest follow as startIds 2, 3 and so on, so
        // one instance handles them all in the order given.
        ServiceController<Service> service = AppRunner.start(intents[0]);
        for (int i = 1; i < intents.length; i++) {
            service.withIntent(intents[i]).startCommand(0, i + 1);
        }
        AppRunner.finish(service);
        service.destroy();
        return broadcasts;
    }

    private static void assertBroadcast(Intent broadcast, String what, String status) {
        assertTrue(broadcast.getAction(), broadcast.getAction().endsWith("broadcast." + what));
        assertEquals(status, broadcast.getStringExtra(EXTRA + "STATUS"));
    }

    private Playlist saved() throws Exception {
        // A one-track playlist is saved to mix.playlist, which must give exactly one
        // PLAYLIST_SAVED with no STATUS; the current playlist is cleared afterwards, so a later
        // LOAD has to read the file.
        Playlist playlist = new Playlist("mix", "Mix");
        playlist.description = "All night long";
        playlist.tracks.add(new AudioItem("http://localhost:8089/a.mp3", "A", "First", "mp3"));
        setPlaylist(playlist);
        List<Intent> broadcasts = run(intent("SAVE").putExtra(EXTRA + "FILENAME", "mix.playlist"));
        assertEquals(1, broadcasts.size());
        assertBroadcast(broadcasts.get(0), "PLAYLIST_SAVED", null);
        setPlaylist(null);
        return playlist;
    }

    @Before
    public void forgetPlaylists() throws Exception {
        AppRunner.forgetReceivers();
        // Clears this manager's current playlist and both of AudioService's static playlists
        // before each test.
        setPlaylist(null);
        AudioService.playlist = null;
        AudioService.originalPlaylist = null;
    }

    @Test
    public void savedPlaylistLoadsBackAndBecomesCurrent() throws Exception {
        saved();
        List<Intent> broadcasts = run(load("mix.playlist"));

        assertEquals(1, broadcasts.size());
        assertBroadcast(broadcasts.get(0), "PLAYLIST_LOADED", null);
        assertEquals("mix.playlist", broadcasts.get(0).getStringExtra(EXTRA + "FILENAME"));
        assertEquals("mix", broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        Playlist loaded = playlist();
        assertEquals("Mix", loaded.name);
        assertEquals("All night long", loaded.description);
        assertEquals("http://localhost:8089/a.mp3", loaded.tracks.get(0).path);
        // Loading also makes the loaded object AudioService's playlist, as the same instance.
        assertSame(loaded, AudioService.playlist);
    }

    @Test
    public void expandFillsTheCurrentPlaylistFromTheArraysThenSavesIt() throws Exception {
        Playlist empty = new Playlist("mix", "Mix");
        empty.description = "All night long";
        setPlaylist(empty);

        // SAVE_AFTER_EXPANDING chains a save, so EXPANDED comes first and SAVED second.
        List<Intent> broadcasts = run(expand().putExtra(EXTRA + "FILENAME", "mix.playlist")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));

        assertEquals(2, broadcasts.size());
        assertBroadcast(broadcasts.get(0), "PLAYLIST_EXPANDED", null);
        assertEquals("mix", broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertBroadcast(broadcasts.get(1), "PLAYLIST_SAVED", null);
        Playlist expanded = playlist();
        assertEquals("All night long", expanded.description);
        assertEquals(2, expanded.tracks.size());
        assertEquals("http://localhost:8089/1608081815/track2.mp3", expanded.tracks.get(1).path);
        assertEquals("Remix 2", expanded.tracks.get(1).title);
        // The playlist as it was before expanding is kept as AudioService.originalPlaylist;
        // reloading mix.playlist shows that the expanded two tracks were what got written.
        assertSame(empty, AudioService.originalPlaylist);
        setPlaylist(null);
        run(load("mix.playlist"));
        assertEquals(2, playlist().tracks.size());
    }

    @Test
    public void loadReportsMissingStaleAndUnnamedFiles() throws Exception {
        List<Intent> missing = run(load("none.playlist"));
        assertBroadcast(missing.get(0), "PLAYLIST_NOT_LOADED", "NOT_FOUND");

        saved();
        // Waits 20 ms so the file is older than the 5 ms MAX_AGE_MILLISECS, which gives STALE and
        // leaves no current playlist.
        Thread.sleep(20);
        List<Intent> stale = run(load("mix.playlist").putExtra(EXTRA + "MAX_AGE_MILLISECS", 5L));
        assertBroadcast(stale.get(0), "PLAYLIST_NOT_LOADED", "STALE");
        assertNull(playlist());

        // An empty filename gives an ERROR with ERROR_LOADING, not a NOT_FOUND.
        List<Intent> unnamed = run(load(""));
        assertBroadcast(unnamed.get(0), "ERROR", "ERROR_LOADING");
    }

    @Test
    public void saveAndExpandWithoutAPlaylistOrFilenameFail() throws Exception {
        // SAVE with no playlist, EXPAND with no playlist, and SAVE with a playlist but no FILENAME
        // each give an ERROR as the first broadcast.
        assertBroadcast(run(intent("SAVE").putExtra(EXTRA + "FILENAME", "mix.playlist")).get(0), "ERROR", "ERROR_SAVING");
        assertBroadcast(run(expand()).get(0), "ERROR", "ERROR_EXPANDING");
        setPlaylist(new Playlist("mix", "Mix"));
        assertBroadcast(run(intent("SAVE")).get(0), "ERROR", "ERROR_SAVING");
    }

    @Test
    public void cancelWinsOverTheLoadAndExpandThatFollow() throws Exception {
        saved();
        Playlist current = new Playlist("other", "Other");
        setPlaylist(current);
        // CANCEL comes first on the same instance, so the LOAD and EXPAND after it each end in a
        // cancelled ERROR; CANCEL itself adds no broadcast, and the current playlist object is
        // left in place.
        List<Intent> broadcasts = run(intent("CANCEL"), load("mix.playlist"), expand());

        assertEquals(2, broadcasts.size());
        assertBroadcast(broadcasts.get(0), "ERROR", "CANCELLED_LOADING");
        assertBroadcast(broadcasts.get(1), "ERROR", "CANCELLED_EXPANDING");
        assertSame(current, playlist());
    }

    @Test
    public void statusChecksReadThePersistedStatusFromAnyContext() throws Exception {
        ContextWrapper other = new ContextWrapper(AppRunner.context());
        saved();
        // The check gets a ContextWrapper rather than the service, so the status must come from
        // storage; after a finished save it is false.
        assertFalse((Boolean) call(savingCheck, other));

        // Writes STATUS EXPANDING into the preferences named by the prefix minus its last
        // character; the loading, saving and expanding checks then all report true, for both
        // naming styles of check.
        other.getSharedPreferences(prefix.substring(0, prefix.length() - 1), 0).edit().putString("STATUS", "EXPANDING").commit();
        assertTrue((Boolean) call(loadingCheck, other));
        assertTrue((Boolean) call(savingCheck, other));
        assertTrue((Boolean) call("isExpanding", other));
    }
}
