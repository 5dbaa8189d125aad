/*
 * Runs four player activities, one per parameter row, against a server on loopback port 8089 that
 * serves two tracks under a folder taken from the activity class name. Each row gives the
 * activity, the tag line and location line expected in its info dialog, and the name of the field
 * that holds its last fetch error. Tests open the activity with a launcher intent and run the
 * services it starts. They then click a track in its list, wait for its download thread, and read
 * the dialog, toast or error field left behind.
 */
package com.weldalio.djpongpongremixfullbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v24Tag;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Each player screen opens with its playlist and shows the tags of a picked track, fetched from a
 * server on this machine at the address its playlist names.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerScreenTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audioplayer_1608081815_e760125e5a", "Genre: Dance", "Path: http://localhost:8089/1608081815/track%d.mp3", "trackInfoError"},
            {"Audioplayer_1608082602_6c6ce02f97", "Genre: Dance", "Description: Full bass remix %d", "infoError"},
            {"Audioplayer_1608083575_c4c28415e1", "Year: 2020", "Path: http://localhost:8089/1608083575/track%d.mp3", "downloadError"},
            {"Audioplayer_1608084418_c1ae1bfed2", "Genre: Dance", "Path: http://localhost:8089/1608084418/track%d.mp3", "errorMessage"},
        });
    }

    private final Class<? extends Activity> type;
    private final String tagLine;
    private final String placeLine;
    private final String errorField;
    /**
     * Maps request paths to bodies; clearing it makes every request answer 404.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    private HttpServer server;

    @SuppressWarnings("unchecked")
    public PlayerScreenTest(String screen, String tagLine, String placeLine, String errorField) throws Exception {
        type = (Class<? extends Activity>) Class.forName(getClass().getPackage().getName() + "." + screen);
        this.tagLine = tagLine;
        this.placeLine = placeLine;
        this.errorField = errorField;
    }

    @Before
    public void serveTracks() throws Exception {
        AppRunner.forgetReceivers();
        // Takes the ten characters after "Audioplayer_", e.g. "/1608081815/" for
        // Audioplayer_1608081815_e760125e5a, which is the folder that screen's playlist paths use.
        String folder = "/" + type.getSimpleName().substring(12, 22) + "/";
        ID3v24Tag tag = new ID3v24Tag();
        tag.setArtist("DJ Pong");
        tag.setAlbum("Full Bass");
        tag.setGenreDescription("Dance");
        tag.setYear("2020");
        // track1.mp3 is an ID3v2.4 tag followed by 2048 zero bytes, so its dialog lists artist,
        // album and the tag line; track2.mp3 has no tag and shows only the title and location.
        served.put(folder + "track1.mp3", concat(tag.toBytes(), new byte[2048]));
        served.put(folder + "track2.mp3", new byte[2048]);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    private static byte[] concat(byte[] head, byte[] tail) {
        // copyOf pads head with zeros up to the full length, and the tail then overwrites that
        // padding.
        byte[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    private ActivityController<? extends Activity> open() {
        // Opens with the launcher intent and runs the services the screen starts, so its playlist
        // is in place when the test reads it.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppRunner.runStartedServices();
        return screen;
    }

    private static RecyclerView tracks(Activity screen) {
        return screen.findViewById(R.id.tracks);
    }

    /** Picks the track at the position and waits for its fetch to end. */
    private static Dialog pick(Activity screen, int position) throws Exception {
        // The click must first show a ProgressDialog; the screen's download thread is then joined
        // for up to 10 seconds.
        tracks(screen).getChildAt(position).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AudioplayerActivity) screen).downloader.join(10000);
        // Lets the result posted by the finished download thread reach the UI before the latest
        // dialog is read.
        AppRunner.idleMain();
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensWithThePlaylistItSavedOnItsFirstRun() {
        // The first opening, destroyed at once, must leave the shared playlist unset; the second
        // opening finds both tracks, and row 1 reads "Remix 2".
        AudioService.playlist = null;
        open().destroy();
        assertNull(AudioService.playlist);

        Activity screen = open().get();

        assertEquals(2, AudioService.playlist.tracks.size());
        assertEquals(2, tracks(screen).getAdapter().getItemCount());
        assertEquals("Remix 2", ((TextView) tracks(screen).getChildAt(1)).getText().toString());
    }

    @Test
    public void pickedTrackShowsItsTagsOrItsTitleAlone() throws Exception {
        Activity screen = open().get();

        Dialog tagged = pick(screen, 0);
        // Once the fetch ends, no dialog is left under id 3, while the info dialog stays open.
        assertNull(shadowOf(screen).getDialogById(3));
        assertTrue(tagged.isShowing());
        assertEquals("Title: Remix 1\nArtist: DJ Pong\nAlbum: Full Bass\n" + tagLine + "\n" + String.format(placeLine, 1),
                message(tagged));

        Dialog plain = pick(screen, 1);
        assertEquals("Title: Remix 2\n" + String.format(placeLine, 2), message(plain));
    }

    @Test
    public void failedFetchClosesTheProgressAndToasts() throws Exception {
        Activity screen = open().get();
        // With nothing served, the pick gets a 404, whose status text ends up in the screen's
        // error field, read by reflection under its per-screen name.
        served.clear();

        pick(screen, 0);
        assertNull(shadowOf(screen).getDialogById(3));
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        assertEquals("404 Not Found", type.getDeclaredField(errorField).get(screen));

        // With the server stopped the connection itself fails, and the error text must mention
        // "refused".
        server.stop(0);
        pick(screen, 0);
        assertTrue(((String) type.getDeclaredField(errorField).get(screen)).contains("refused"));
    }
}
