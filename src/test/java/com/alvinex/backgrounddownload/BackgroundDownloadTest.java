/*
 * Robolectric tests for BackgroundDownload against a local stub server that serves a seeded random
 * 5000-byte blob. Each test writes a list file of byte ranges with MD5 checks, starts the service
 * through a faked bind and polls the static download state, then checks the written files, the
 * Range headers the server saw, the byte count and the status text. BackgroundDownload's static
 * config and pause flag carry across tests, so setUp and tearDown reset them.
 */
package com.alvinex.backgrounddownload;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final byte[] blob = new byte[5000];
    private StubServer server;
    private ActivityController<Activity> host;

    @Before
    public void setUp() throws Exception {
        // A fixed seed keeps the blob, and so every expected hash, the same in each run.
        new Random(7).nextBytes(blob);
        File www = tmp.newFolder("www");
        Files.write(new File(www, "blob.bin").toPath(), blob);
        server = new StubServer(0, www);
        host = Robolectric.buildActivity(Activity.class).setup();
        BackgroundDownload.m_Callbacks = null; // they stay on the first test's application
        // Tests that change the config rely on this reset; the first value is the worker count, as
        // pauseConfigAndNotificationTextTakeEffect shows.
        BackgroundDownload.setDownloadConfig(8, 4, 100);
    }

    @After
    public void tearDown() {
        // Unpause before stop so a paused test doesn't leave the next one paused.
        BackgroundDownload.setPaused(false);
        BackgroundDownload.stop(host.get());
        server.stop();
    }

    /** blob.bin[from..to] saved as out/name. */
    private String line(int from, int to, String name) throws Exception {
        // Inclusive range: line(0, 999, "a") hashes bytes 0 to 999, 1000 of them, followed by the
        // name's UTF-8 bytes.
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(blob, from, to - from + 1);
        md.update(name.getBytes(UTF_8));
        return String.join("|", server.url() + "/blob.bin", "" + from, "" + to, out(name).getPath(), name,
                HexFormat.of().formatHex(md.digest()));
    }

    private File out(String name) {
        return new File(tmp.getRoot(), "out/" + name);
    }

    private void onDisk(String name, int from, int to) throws Exception {
        out(name).getParentFile().mkdirs();
        // Writes blob[from..to] inclusive as a file already held, full or partial.
        Files.write(out(name).toPath(), Arrays.copyOfRange(blob, from, to + 1));
    }

    private void assertHolds(String name, int from, int to) throws Exception {
        assertArrayEquals(Arrays.copyOfRange(blob, from, to + 1), Files.readAllBytes(out(name).toPath()));
    }

    private List<String> ranges() {
        // Sorted, since concurrent workers may send requests in any order; the server's log grows
        // across a whole test.
        return server.received("/blob.bin").stream().map(r -> r.header("Range")).sorted().collect(Collectors.toList());
    }

    private BackgroundDownloadService start(String... lines) throws Exception {
        File list = tmp.newFile();
        Files.write(list.toPath(), ("files\nurl|from|to|path|name|hash\n" + String.join("\n", lines)).getBytes(UTF_8));
        return startList(list.getPath());
    }

    /** The engine's call; the host creates the service, binds it to the started intent and connects. */
    private BackgroundDownloadService startList(String listPath) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric has no real binding: bindService is made to return this service's binder,
        // onBind gets the intent BackgroundDownload.start started, and idling the main looper
        // delivers the connection.
        BackgroundDownloadService service = Robolectric.buildService(BackgroundDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(null, service.m_Binder);
        BackgroundDownload.start(host.get(), listPath);
        service.onBind(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls every 10 ms and fails after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void downloadsListBatchingAdjacentRangesAndResumingPartialFile() throws Exception {
        // 700 bytes of c are already held, so c resumes at 3700.
        onDisk("c", 3000, 3699);
        BackgroundDownload.setPaused(true);
        start(line(1000, 2499, "b"), line(3000, 4999, "c"), line(0, 999, "a"));
        // Waits until a worker is parked in a timed wait under the pause.
        await(() -> BackgroundDownload.getDownloadStatus().contains("TIMED_WAITING"));
        // Three files make two tasks: a and b are adjacent and share one request.
        assertTrue(BackgroundDownload.getDownloadStatus().startsWith("Paused:true\nTasks:0/2\n"));
        BackgroundDownload.setPaused(false);
        await(BackgroundDownload::isDone);
        assertFalse(BackgroundDownload.isError());
        assertHolds("a", 0, 999);
        assertHolds("b", 1000, 2499);
        assertHolds("c", 3000, 4999);
        // 4500 bytes: 2500 for a and b, plus all 2000 of c, including its 700 held bytes.
        assertEquals(5000 - 1000 + 500, BackgroundDownload.getDownloadedBytes());
        // a and b go as one request for 0-2499; c is fetched only from 3700 on.
        assertEquals(Arrays.asList("bytes=0-2499", "bytes=3700-4999"), ranges());
        assertEquals("not downloading", BackgroundDownload.getDownloadStatus());
    }

    @Test
    public void completeFilesAreSkippedAndCounted() throws Exception {
        onDisk("a", 0, 999);
        onDisk("c", 2000, 2999);
        start(line(0, 999, "a"), line(1000, 1999, "b"), line(2000, 2999, "c"));
        await(BackgroundDownload::isDone);
        assertHolds("b", 1000, 1999);
        // Skipped complete files still count: 1000 each for a, b and c.
        assertEquals(3000, BackgroundDownload.getDownloadedBytes());
        assertEquals(Arrays.asList("bytes=1000-1999"), ranges());

        start(line(0, 999, "a"), line(2000, 2999, "c"));
        await(BackgroundDownload::isDone);
        assertEquals(2000, BackgroundDownload.getDownloadedBytes());
        // The log still holds only b's request, so the second run fetched nothing.
        assertEquals(1, ranges().size());
        assertFalse(BackgroundDownload.isError());
    }

    @Test
    public void pauseConfigAndNotificationTextTakeEffect() throws Exception {
        BackgroundDownload.setDownloadConfig(1, 4, 100);
        BackgroundDownload.setNotificationText("Fetching", "Fetched", "Broken");
        BackgroundDownload.setPaused(true);
        BackgroundDownloadService service = start(line(0, 999, "a"), line(2000, 2999, "b"));
        await(() -> BackgroundDownload.getDownloadStatus().contains("TIMED_WAITING"));
        // Gives workers time to send a request; none may while paused.
        Thread.sleep(200);
        assertTrue(ranges().isEmpty());
        // One "Thread:" entry in the status means one worker, matching the first config value.
        assertEquals(1, BackgroundDownload.getDownloadStatus().split("Thread:").length - 1);
        // Once the host pauses, the service's foreground notification uses the configured
        // in-progress title.
        host.pause();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Fetching", shown.extras.getString(Notification.EXTRA_TITLE));

        BackgroundDownload.setPaused(false);
        await(BackgroundDownload::isDone);
        assertHolds("a", 0, 999);
        assertHolds("b", 2000, 2999);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // After completion, the posted notification uses the done title.
        assertEquals("Fetched", shadowOf(nm).getNotification(614).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void wrongHashFailsAfterConfiguredRetries() throws Exception {
        BackgroundDownload.setDownloadConfig(8, 2, 1);
        // Swaps the line's MD5 for one the bytes can't match.
        start(line(0, 999, "a").replaceAll("[0-9a-f]{32}$", "0".repeat(32)));
        await(BackgroundDownload::isDone);
        assertTrue(BackgroundDownload.isError());
        assertEquals("check MD5 failed", BackgroundDownload.getError());
        // Three requests: the first try plus the two retries set above.
        assertEquals(3, ranges().size());
        // A file that fails its check is not left on disk.
        assertFalse(out("a").exists());
    }

    @Test
    public void corruptPartialFileIsFetchedAgainWhole() throws Exception {
        out("c").getParentFile().mkdirs();
        Files.write(out("c").toPath(), new byte[700]); // held part, corrupt
        start(line(3000, 4999, "c"));
        await(BackgroundDownload::isDone);
        assertFalse(BackgroundDownload.isError());
        assertHolds("c", 3000, 4999);
        assertEquals(2000, BackgroundDownload.getDownloadedBytes());
        // One request resumes after the 700 held bytes, the mismatch then leads to a whole fetch,
        // and only the 2000 kept bytes count.
        assertEquals(Arrays.asList("bytes=3000-4999", "bytes=3700-4999"), ranges());
    }

    @Test
    public void missingListEndsDoneWithError() throws Exception {
        startList(new File(tmp.getRoot(), "none.txt").getPath());
        await(BackgroundDownload::isDone);
        // A missing list still ends in the done state, flagged as an error.
        assertTrue(BackgroundDownload.isError());
    }

    @Test
    public void stopHaltsRunningDownload() throws Exception {
        BackgroundDownload.setPaused(true);
        BackgroundDownloadService service = start(line(0, 999, "a"));
        await(() -> BackgroundDownload.getDownloadStatus().contains("TIMED_WAITING"));
        BackgroundDownload.stop(host.get());
        // stop clears the status at once, even with workers paused.
        assertEquals("not downloading", BackgroundDownload.getDownloadStatus());
        BackgroundDownload.setPaused(false);
        Thread.sleep(300);
        assertFalse(service.isDone());
        assertEquals(0, service.getDownloadedBytes());
        // No bytes were written; length is also 0 when the file doesn't exist.
        assertEquals(0, out("a").length());
    }
}
