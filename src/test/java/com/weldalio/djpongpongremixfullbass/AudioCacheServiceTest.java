/*
 * Drives AudioCacheService through its start intents and its bound methods, against a loopback
 * HTTP server that serves a generated 300000-byte track. The tests check cache item states,
 * broadcast order, notifications and files on disk. Each test gets a fresh server and a newly
 * created, bound service from serveAndBind, and stopServing stops both. Broadcasts are captured
 * with AppRunner.record before the action under test. Queued service intents are run with
 * AppRunner.runStartedServices, or started and finished one by one when a test must act while a
 * download is still open. The request path decides the answer: .mp3 and .html succeed, /slow paths
 * stall partway, and anything else is a 404.
 */
package com.weldalio.djpongpongremixfullbass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * AudioCacheService as a client uses it, by its intents and through its binder, with tracks served
 * from this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Common prefix of the app's intent names; EXTRA and CACHE build full names from it, such as
     * CACHE + "action.DOWNLOAD".
     */
    private static final String PACKAGE = "com.weldalio.djpongpongremixfullbass.";
    private static final String EXTRA = PACKAGE + "extra.";
    private static final String CACHE = PACKAGE + "AudioCache.";

    private final Application app = (Application) AppRunner.context();
    /**
     * Filled in serveAndBind with (byte) i, so the values cycle through all 256 byte values and a
     * misplaced chunk in the cached file fails the byte-for-byte comparison.
     */
    private final byte[] track = new byte[300000];
    /**
     * The server waits on this for any /slow path; a test counts it down to let that download
     * finish.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;
    /**
     * Static, so the counter is not reset with each new test instance and cacheName keeps handing
     * out fresh names.
     */
    private static int caches;

    @Before
    public void serveAndBind() throws Exception {
        AppRunner.forgetReceivers();
        for (int i = 0; i < track.length; i++) {
            track[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port on the loopback address; url() reads the bound
        // port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // .html paths also answer 200, but with a text/html type, and the error test expects
            // them to end in ERROR; any other path gets 404 with no body, since the length passed
            // is -1.
            boolean found = path.endsWith(".mp3") || path.endsWith(".html");
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            // A found file declares its full 300000 bytes up front, so the client sees a fixed
            // length even while the second write is held back.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? track.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    // The first 1000 bytes are flushed before any wait, so a /slow download has
                    // begun and is mid-transfer while it stalls.
                    out.write(track, 0, 1000);
                    out.flush();
                    if (path.startsWith("/slow")) {
                        // Waits at most 10 seconds, so a test that never counts down still lets
                        // the server finish the answer.
                        release.await(10, TimeUnit.SECONDS);
                    }
                    out.write(track, 1000, track.length - 1000);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        controller = bind();
        service = controller.get();
    }

    @After
    public void stopServing() {
        server.stop(0);
        controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<AudioCacheService> bind() {
        // Creates the service, calls onBind as a client's bind would reach it, and asserts that
        // the binder hands back that same service instance.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) controller.get()
                .onBind(new Intent(AppRunner.context(), AudioCacheService.class));
        assertEquals(controller.get(), binder.getService());
        return controller;
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** A cache name that no earlier test registered. */
    private static String cacheName() {
        return "cache" + (++caches);
    }

    private static List<Intent> record(String... names) {
        String[] actions = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Short names become full actions, e.g. "DELETED" becomes CACHE + "broadcast.DELETED".
            actions[i] = CACHE + "broadcast." + names[i];
        }
        return AppRunner.record(actions);
    }

    private static List<String> actions(List<Intent> intents) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : intents) {
            // Keeps only the text after the last dot, so a recorded list compares as e.g.
            // [STATUS_CHANGE, DOWNLOADED].
            actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
        // each round so posted work and broadcasts get delivered; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            AppRunner.idleMain();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String downloaded(String name) {
        String url = url(name);
        // Runs the whole download through the queued service start and requires the item to end
        // DOWNLOADED, so callers get a URL whose file is on disk.
        assertTrue(service.download(url, false, false, null));
        AppRunner.runStartedServices();
        assertEquals(CacheItem.State.DOWNLOADED, service.getCacheItem(url).state);
        return url;
    }

    @Test
    public void downloadFetchesTheTrackIntoTheCacheWithItsProgressShown() throws Exception {
        String url = url("a.mp3");
        List<Intent> events = record("STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE");
        final List<Integer> progress = new ArrayList<>();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter filter = new IntentFilter(PACKAGE + "FileDownloader.broadcast.PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Each progress broadcast reads the progress currently set on the download notification,
        // so the list records what that notification showed at each step.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Notification shown = shadowOf(notifications).getNotification(R.id.audio_download_notification);
                progress.add(shown.extras.getInt(Notification.EXTRA_PROGRESS));
            }
        }, filter);

        // DOWNLOAD arrives as a start intent with startId 1; the service must already be in the
        // foreground before the queued download runs.
        controller.withIntent(new Intent(CACHE + "action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", url)).startCommand(0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        AppRunner.runStartedServices();

        // The last recorded progress must equal the full 300000 bytes.
        assertEquals(Integer.valueOf(track.length), progress.get(progress.size() - 1));
        assertTrue(shadowOf(service).isForegroundStopped());
        // Three STATUS_CHANGE broadcasts bracket the moves to DOWNLOADING and DOWNLOADED;
        // events.get(3) is the third of them and carries STATUS DOWNLOADED.
        assertEquals("[STATUS_CHANGE, STATUS_CHANGE, DOWNLOADING, STATUS_CHANGE, DOWNLOADED]", actions(events).toString());
        assertEquals("DOWNLOADED", events.get(3).getStringExtra(EXTRA + "STATUS"));
        assertTrue(service.hasCachedFile(url));
        assertTrue(service.getCachedPath(url).startsWith(service.getCacheDirectory()));
        assertArrayEquals(track, Files.readAllBytes(new File(service.getCachedPath(url)).toPath()));

        events.clear();
        // A second request for a cached URL still returns true, but starts no service and answers
        // STATUS_CHANGE then ALREADY_IN_CACHE.
        assertTrue(service.downloadFile(url));
        AppRunner.idleMain();
        assertEquals("[STATUS_CHANGE, ALREADY_IN_CACHE]", actions(events).toString());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void errorAnswersEndInErrorAndNoNetworkQueuesNothing() {
        List<Intent> errors = record("ERROR");
        String missing = url("missing.ogg");
        String page = url("page.html");
        // missing.ogg gets a 404 and page.html a 200 with a text/html type; both must end in
        // ERROR, and the first error's FILE extra starts with the status code.
        service.downloadFile(missing);
        service.downloadFile(page);
        AppRunner.runStartedServices();

        assertEquals(2, errors.size());
        assertTrue(errors.get(0).getStringExtra(EXTRA + "FILE").startsWith("404"));
        assertEquals(CacheItem.State.ERROR, service.getCacheItem(missing).state);
        assertEquals(CacheItem.State.ERROR, service.getCacheItem(page).state);
        assertFalse(service.hasCachedFile(page));

        // With no active network the request is refused at once: it returns false, starts no
        // service and does not enter the foreground.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(service.downloadFile(url("b.mp3")));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(service.isAvailable(url("b.mp3")));
    }

    @Test
    public void cancelDownloadStopsTheRunningDownload() {
        String url = url("slow.mp3");
        List<Intent> cancelled = AppRunner.record(PACKAGE + "FileDownloader.broadcast.CANCELLED");
        service.downloadFile(url);
        // Starts the downloader with the first queued intent; the /slow path then holds it after
        // 1000 bytes.
        ServiceController<FileDownloader> downloader = AppRunner.start(shadowOf(app).getNextStartedService());

        service.cancelDownload(url);
        // The cancel intent queued by cancelDownload reaches the same downloader instance as
        // startId 2 while the download is still stalled; only then is the server released to send
        // the rest.
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        release.countDown();
        AppRunner.finish(downloader);

        assertEquals(1, cancelled.size());
        assertEquals(CacheItem.State.CANCELLED, service.getCacheItem(url).state);
        assertFalse(new File(service.getCachedPath(url)).exists());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        final String url = downloaded("c.mp3");
        final File file = new File(service.getCachedPath(url));
        final List<Intent> deleted = record("DELETED");

        // DELETE runs as a start intent, and its DELETED broadcast is polled for with waitFor
        // rather than checked right after startCommand.
        controller.withIntent(new Intent(CACHE + "action.DELETE").putExtra(EXTRA + "FROM_URI", url)).startCommand(0, 2);
        waitFor(() -> !deleted.isEmpty());

        assertFalse(file.exists());
        assertEquals(url, deleted.get(0).getStringExtra(EXTRA + "FROM_URI"));
        // Deleting sets the item back to READY rather than dropping it from the cache.
        assertEquals(CacheItem.State.READY, service.getCacheItem(url).state);
        assertFalse(service.hasCachedFile(url));

        String other = downloaded("k.mp3");
        File otherFile = new File(service.getCachedPath(other));
        service.deleteCachedFile(other);
        // Destroying the service right after deleteCachedFile must not stop the pending delete: a
        // second DELETED still arrives and the file is gone.
        controller.destroy();
        waitFor(() -> deleted.size() == 2);
        assertFalse(otherFile.exists());
    }

    @Test
    public void namedCacheIsSavedAndLoadedBackInANewService() {
        String name = cacheName();
        List<Intent> events = record("ERROR", "SAVED", "LOADED");
        // Switching to a name with no saved file yet answers only ERROR.
        service.setCurrentCache(name);
        AppRunner.runStartedServices();
        assertEquals("[ERROR]", actions(events).toString());

        String url = url("d.mp3");
        service.setItemFlag(url, true);
        service.setItemState(url, CacheItem.State.DOWNLOADED);
        // After the flag and state changes, a save with ONLY_IF_CHANGED runs and reports SAVED
        // with the cache name as FILENAME; the identical request right after queues no service.
        controller.withIntent(new Intent(CACHE + "action.SAVE_CACHE").putExtra(EXTRA + "ONLY_IF_CHANGED", true)).startCommand(0, 2);
        AppRunner.runStartedServices();
        assertEquals("[ERROR, SAVED]", actions(events).toString());
        assertEquals(name, events.get(1).getStringExtra(EXTRA + "FILENAME"));
        controller.withIntent(new Intent(CACHE + "action.SAVE_CACHE").putExtra(EXTRA + "ONLY_IF_CHANGED", true)).startCommand(0, 3);
        assertNull(shadowOf(app).getNextStartedService());

        controller.destroy();
        // Registers null under the name before a new service binds; that service's switch to the
        // name is then expected to answer LOADED with the saved item.
        AudioCacheService.registerCache(name, null);
        service = bind().get();
        service.setCurrentCache(name);
        AppRunner.runStartedServices();

        assertEquals("[ERROR, SAVED, LOADED]", actions(events).toString());
        assertTrue(service.hasCachedFile(url));
        assertEquals(CacheItem.State.DOWNLOADED, service.getCacheItem(url).state);
    }

    @Test
    public void mergeAndDeleteCacheTakesInTheOldCacheOnce() throws Exception {
        String old = cacheName();
        service.setCurrentCache(old);
        String oldUrl = downloaded("e.mp3");
        service.setCurrentCache(cacheName());
        String newUrl = downloaded("f.mp3");
        // By the time the started services have run, the first cache is on disk under its name in
        // the app's files directory.
        AppRunner.runStartedServices();
        final File oldFile = app.getFileStreamPath(old);
        assertTrue(oldFile.exists());

        // Merging brings the old cache's items into the current one, deletes its file and
        // unregisters it; a second merge of the same name starts no service.
        service.mergeAndDeleteCache(old);
        AppRunner.runStartedServices();
        waitFor(() -> !oldFile.exists());

        assertTrue(service.hasCachedFile(oldUrl));
        assertTrue(service.hasCachedFile(newUrl));
        assertNull(AudioCacheService.getCache(old));
        service.mergeAndDeleteCache(old);
        assertNull(shadowOf(app).getNextStartedService());

        // A name that was never saved still queues a service run the first time, and nothing on
        // the repeat.
        service.mergeAndDeleteCache("never-saved");
        AppRunner.runStartedServices();
        service.mergeAndDeleteCache("never-saved");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadEndingAfterItsCacheWasLeftIsRecordedInThatCache() throws Exception {
        String first = cacheName();
        service.setCurrentCache(first);
        AppRunner.runStartedServices();
        String url = url("g.mp3");
        PendingIntent autoplay = PendingIntent.getActivity(app, 0,
                new Intent(app, Audioplayer_1608081815_e760125e5a.class), PendingIntent.FLAG_IMMUTABLE);
        // The start intent is captured before switching caches, so the download begins under the
        // first cache and ends after the service has moved to a new one.
        service.download(url, false, true, autoplay);
        Intent download = shadowOf(app).getNextStartedService();
        service.setCurrentCache(cacheName());
        List<Intent> downloaded = record("DOWNLOADED");

        AppRunner.finish(AppRunner.start(download));
        AppRunner.runStartedServices();

        assertEquals(url, downloaded.get(0).getStringExtra(EXTRA + "FROM_URI"));
        // The finished download is recorded in the first cache's saved file, not in the current
        // cache, and the autoplay PendingIntent opens its activity.
        AudioCacheMap saved = AudioCacheLoader.load(app, first);
        assertTrue(saved.isCached(url));
        assertEquals(CacheItem.State.DOWNLOADED, saved.getState(url));
        assertFalse(service.isAvailable(url));
        assertEquals(Audioplayer_1608081815_e760125e5a.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void foregroundEndsWithTheLastDownload() {
        // With two downloads queued, the service stays in the foreground after the first finishes
        // and leaves it only when the second does.
        service.downloadFile(url("h.mp3"));
        service.downloadFile(url("i.mp3"));
        AppRunner.finish(AppRunner.start(shadowOf(app).getNextStartedService()));
        assertFalse(shadowOf(service).isForegroundStopped());

        AppRunner.finish(AppRunner.start(shadowOf(app).getNextStartedService()));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void pastItsCapacityTheMapDeletesTheEldestFile() {
        String url = downloaded("j.mp3");
        File file = new File(service.getCachedPath(url));
        List<Intent> events = record("DELETED", "ERROR");

        // Adding getDefaultCacheSize new READY items on top of j.mp3 overflows the map by one,
        // which evicts j.mp3 as the eldest, deletes its file and reports that file's path in
        // TO_PATH.
        for (int i = 0; i < AudioCacheService.getDefaultCacheSize(); i++) {
            service.setItemState(url("other" + i), CacheItem.State.READY);
        }
        AppRunner.idleMain();
        assertFalse(file.exists());
        assertFalse(service.isAvailable(url));
        assertEquals("[DELETED]", actions(events).toString());
        assertEquals(file.getPath(), events.get(0).getStringExtra(EXTRA + "TO_PATH"));

        // With other0 flagged and one more item added, the next overflow answers with an ERROR
        // broadcast carrying "Unable to delete " instead of a DELETED.
        service.setItemFlag(url("other0"), true);
        service.setItemState(url("one more"), CacheItem.State.READY);
        AppRunner.idleMain();
        assertEquals("Unable to delete ", events.get(1).getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }
}
