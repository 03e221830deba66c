/*
 * Robolectric tests of the APM SDK against a StubServer that serves files and takes the SDK's
 * posts, uploads and policy and token requests. The HTTP monitor turns requests made through
 * AbsBaseRequest into JSON records, keeps them in the "report" table of apm_report.db, and posts
 * them to the log endpoint; the helpers read those posts back by url suffix. Crash files in
 * XCrash's log dir are uploaded per platform, or deleted, depending on the permission and policy
 * answers. Statics shared across tests (HttpConstant URLs, ApmRoutes answers, the monitor's
 * reportSuccessRequests flag, the default TLS factory) are reset in setUp and tearDown. Most waits
 * go through await, which pumps the paused main looper, and start and settle wait until the table
 * is empty before and between steps.
 */
package com.galravex.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.util.Base64;

import com.galravex.apm.crash.xcrash.XCrash;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.apm.core.ApmStatus;
import app.apm.core.CrashStatus;
import app.apm.metrics.HttpMonitor;
import stub.server.ApmRoutes;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApmTest {
    /**
     * Folder backing server.folder, where test files are written and uploaded files land.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private SSLSocketFactory defaultTls;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0, tmp.newFolder());
        baseUrl = server.url();
        // The default TLS factory is JVM-wide, so it is saved here and restored in tearDown;
        // otherwise the stub's TLS setup would leak into later tests.
        defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ApmRoutes.tls().getSocketFactory());
        // The app's start has run with the default hosts; point it here and start again.
        HttpConstant.appraisalUrl = server.url();
        // Tests change these route answers and the success flag, so each test starts from the same
        // values.
        ApmRoutes.platform = "tencent";
        ApmRoutes.policyCode = 200;
        // While false, the tests expect successful requests to be dropped and failures still
        // reported.
        HttpMonitor.Holder.INSTANCE.reportSuccessRequests = false;
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
        server.stop();
    }

    @Test
    public void requestsAreMeasuredAndReported() throws Exception {
        // Served with a 200 but a non-JSON body, and its record is expected to carry status_code
        // -1.
        Files.writeString(new File(server.folder, "plain.txt").toPath(), "not json");
        start(CrashStatus.HAS_PERMISSION);
        HttpMonitor.Holder.INSTANCE.reportSuccessRequests = true;
        call("/api/v1/app/upolicy", Map.of("multi", "false", "tmp_secretid", "i", "tmp_secretkey", "k"));
        // Each call's record is sent before the next call, so the table is empty again.
        settle();
        call("/plain.txt", null);
        settle();
        JsonObject json = awaitRecord("/api/v1/app/upolicy");
        assertEquals("POST", json.get("method").getAsString());
        assertEquals(200, json.get("status_code").getAsInt());
        assertTrue(json.get("response_time").getAsLong() >= 0);
        // request_body holds the JSON post body in Base64; decoding and parsing it gets back
        // tmp_secretkey "k".
        String body = new String(Base64.decode(json.get("request_body").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertEquals("k", JsonParser.parseString(body).getAsJsonObject().get("tmp_secretkey").getAsString());
        // "x-test" comes from the header that send adds to every request.
        assertTrue(json.get("request_header").getAsString().contains("x-test"));
        assertEquals(-1, awaitRecord("/plain.txt").get("status_code").getAsInt());

        // after DONE a success is dropped, a failure is not
        HttpMonitor.Holder.INSTANCE.reportSuccessRequests = false;
        call("/api/v1/app/upolicy", Map.of("multi", "false", "tmp_secretid", "i", "tmp_secretkey", "k"));
        call("/missing.txt", null);
        settle();
        assertEquals(404, awaitRecord("/missing.txt").get("status_code").getAsInt());
        // The second upolicy success was dropped, so only the first record exists.
        assertEquals(1, records("/api/v1/app/upolicy").size());

        // a record that failed to go out is kept in the table and sent from it
        String apmUrl = HttpConstant.apmUrl;
        // Records posted now go to /down/structuredlog instead of the log endpoint awaitRecord
        // reads.
        HttpConstant.apmUrl = server.url() + "/down";
        call("/gone.txt", null);
        // Waits for both the one post to /down and the row for gone.txt still being kept in the
        // table.
        await(() -> server.received("/down/structuredlog").size() == 1 && rows("%/gone.txt%") == 1);
        HttpConstant.apmUrl = apmUrl;
        // Sends the kept row again, now to the restored URL; settle then shows the table emptied.
        ReportDataManager.get().reportDataFromDB();
        awaitRecord("/gone.txt");
        settle();
    }

    @Test
    public void crashFilesAreUploadedWithEitherPlatform() throws Exception {
        // Both platforms run against the same server and folder, so counts are taken relative to a
        // baseline inside the loop.
        for (String platform : new String[]{"tencent", "aliyun"}) {
            ApmRoutes.platform = platform;
            File dir = new File(XCrash.getLogDir());
            File java = write(dir, "a.java.crash", "java " + platform);
            File nat = write(dir, "b.native.crash", "native " + platform);
            // An empty crash file is expected to be deleted without an upload: only the two
            // non-empty files raise the upload count by 2.
            File empty = write(dir, "c.anr.crash", "");
            // A file without the .crash suffix is expected to be left alone.
            File other = write(dir, "notes.txt", "stays");
            // Baseline, so the second pass counts only its own two uploads.
            int uploads = server.received("/apm/upload").size();
            start(CrashStatus.HAS_PERMISSION);
            String endpoint = ApmRoutes.httpsEndpoint(server);
            assertEquals(platform, SDKConstant.INSTANCE.getREPORT_PLATFORM());
            assertEquals("https://" + endpoint, HttpConstant.apmUrl);
            if (platform.equals("tencent")) {
                assertEquals(endpoint, SDKConstant.INSTANCE.getTENCENT_REGION());
                assertTrue(SDKConstant.INSTANCE.getTENCENT_SECRET_ID().startsWith("sid-"));
            } else {
                assertTrue(SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_ID().startsWith("ak-"));
            }
            // the token request, measured before the token, went out from the table to the platform's log
            JsonObject token = awaitRecord(platform.equals("tencent") ? "/structuredlog" : "/logstores/apm-logs/shards/lb",
                    server.url() + "/api/v1/app/stsToken");
            assertEquals("POST", token.get("method").getAsString());
            assertEquals(200, token.get("status_code").getAsInt());
            // Both crash files are deleted only after this pass's two uploads arrived.
            await(() -> !java.exists() && !nat.exists() && server.received("/apm/upload").size() == uploads + 2);
            assertFalse(empty.exists());
            assertTrue(other.exists());
            List<StubServer.Received> policies = server.received("/api/v1/app/upolicy");
            // The last policy request of the pass asked with multi "true".
            assertTrue(policies.get(policies.size() - 1).body().contains("\"multi\":\"true\""));
            for (StubServer.Received upload : server.received("/apm/upload").subList(uploads, uploads + 2)) {
                Map<String, byte[]> parts = ApmRoutes.parts(upload);
                String key = new String(parts.get("key"), StandardCharsets.UTF_8);
                // The key must name a .crash file with its "${filename}" placeholder filled in.
                assertTrue(key.endsWith(".crash") && !key.contains("${filename}"));
                assertTrue(new String(parts.get("file"), StandardCharsets.UTF_8).endsWith(platform));
                // The stub stores each upload under server.folder at its key.
                assertTrue(new File(server.folder, key).isFile());
                // The signature part's name differs by platform.
                assertTrue(parts.containsKey(platform.equals("tencent") ? "q-signature" : "Signature"));
            }
            if (platform.equals("tencent")) {
                settle();
            }
        }
    }

    @Test
    public void overlappingCallsGiveOneWholeRecordEach() throws Exception {
        // /slow holds its answer for 1.5 s, so /quick starts and finishes while /slow is still in
        // flight.
        server.route("/slow", r -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return "slow";
        });
        server.route("/quick", r -> "quick");
        start(CrashStatus.HAS_PERMISSION);
        HttpMonitor.Holder.INSTANCE.reportSuccessRequests = true;
        // Not awaited here; /quick is sent and answered meanwhile.
        AtomicBoolean slow = send("/slow", null);
        call("/quick", null);
        await(slow::get);
        settle();
        for (String path : new String[]{"/slow", "/quick"}) {
            // Each overlapping call yields exactly one record.
            await(() -> records(path).size() == 1);
            assertEquals("GET", records(path).get(0).get("method").getAsString());
            assertEquals(200, records(path).get(0).get("status_code").getAsInt());
        }
        // Every post to the log carries a url field, so no record came out split or empty.
        assertTrue(server.received("/structuredlog").stream().allMatch(r -> r.body().contains("\"url\"")));
    }

    @Test
    public void retriedAndRefusedCallsAreReportedUnderTheirOwnUrl() throws Exception {
        start(CrashStatus.HAS_PERMISSION);
        HttpMonitor.Holder.INSTANCE.reportSuccessRequests = true;
        // Started and stopped at once, so its URL refuses connections.
        StubServer dead = new StubServer(0, null);
        dead.stop();
        // Both the SDK's base URL and the URL send uses point at the dead server, while the
        // reserve points at the live one.
        baseUrl = HttpConstant.baseURL = dead.url();
        HttpConstant.reserveBaseURL = server.url();
        call("/api/echo", Map.of("e", 1));
        // Both hosts now refuse, and the call is still expected to yield a POST record.
        HttpConstant.reserveBaseURL = dead.url();
        call("/api/refused", Map.of("e", 2));
        // The answer came from the reserve, yet the record is expected under the dead base URL
        // with status 200.
        JsonObject retried = awaitRecord(dead.url() + "/api/echo");
        assertEquals("POST", retried.get("method").getAsString());
        assertEquals(200, retried.get("status_code").getAsInt());
        assertTrue(retried.get("request_header").getAsString().contains("x-test"));
        assertEquals("POST", awaitRecord(dead.url() + "/api/refused").get("method").getAsString());
        settle();
        // The retried call is reported once, not once per host tried.
        assertEquals(1, records("/api/echo").size());
    }

    @Test
    public void withoutPermissionCrashFilesAreDeletedUnsent() throws Exception {
        File dir = new File(XCrash.getLogDir());
        File crash = write(dir, "a.java.crash", "java");
        File other = write(dir, "notes.txt", "stays");
        // Without permission the crash file is deleted, the other file stays, and no policy
        // request is made.
        start(CrashStatus.NO_PERMISSION);
        assertFalse(crash.exists());
        assertTrue(other.exists());
        assertEquals(0, server.received("/api/v1/app/upolicy").size());
    }

    @Test
    public void refusedPolicyLeavesCrashFiles() throws Exception {
        // The policy request is refused.
        ApmRoutes.policyCode = 403;
        File dir = new File(XCrash.getLogDir());
        File crash = write(dir, "a.java.crash", "java");
        start(CrashStatus.HAS_PERMISSION);
        await(() -> server.received("/api/v1/app/upolicy").size() == 1);
        // Gives a wrongly started upload about 20 looper rounds to show up before checking nothing
        // moved.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertTrue(crash.exists());
        assertEquals(0, server.received("/apm/upload").size());
    }

    /**
     * Counts kept rows whose data matches the LIKE pattern, in the same database file the SDK
     * uses.
     */
    private long rows(String like) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("apm_report.db", Context.MODE_PRIVATE, null);
        try {
            return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM report WHERE data LIKE ?", new String[]{like});
        } catch (SQLiteException e) {
            return -1; // the table is not made yet
        }
    }

    /** Waits until every kept record has been sent (its call has ended). */
    private void settle() throws InterruptedException {
        // rows returns -1 while the table is missing, so this only passes once the table exists
        // and is empty.
        await(() -> rows("%") == 0);
    }

    /**
     * As the app's start does; then waits until the records kept before the token have gone out, so
     * that no post's answer deletes its row id from the next test's new table.
     */
    private void start(CrashStatus crashStatus) throws Exception {
        ApmManager.init(RuntimeEnvironment.getApplication(), crashStatus);
        // Init runs in the background; DONE is read by polling.
        await(() -> ApmManager.initStatus() == ApmStatus.DONE);
        settle();
    }

    private void call(String path, Map<String, Object> params) throws Exception {
        // Waits until either callback has fired, whether the call succeeded or failed.
        await(send(path, params)::get);
    }

    /**
     * Sends through the SDK's request class so the monitor sees it, and returns a flag that either
     * callback sets: GET with no parameters when params is null, else a JSON POST.
     */
    private AtomicBoolean send(String path, Map<String, Object> params) {
        AtomicBoolean done = new AtomicBoolean();
        AbsBaseRequest request = new AbsBaseRequest() {
            @Override
            public String setBaseUrl() {
                // Read when the request is built, so reassigning the baseUrl field redirects later
                // calls.
                return baseUrl;
            }

            @Override
            public String setUrl() {
                return path;
            }

            @Override
            public Map<String, String> addRequestHeaders() {
                // Returns a mutable map, since Map.of is immutable.
                return new java.util.HashMap<>(Map.of("x-test", "1"));
            }
        };
        request.setCallBack(new AbsBaseRequest.CallBack() {
            @Override
            public void onRequestSuccess(Object o) {
                done.set(true);
            }

            @Override
            public void onRequestDefeat(ResponseBean data) {
                done.set(true);
            }
        });
        if (params == null) {
            request.sendGetRequest(Map.of());
        } else {
            request.sendPostJsonRequest(params);
        }
        return done;
    }

    /** The records of requests to path that reached tencent's log endpoint. */
    private List<JsonObject> records(String path) {
        return records("/structuredlog", path);
    }

    /** The records of requests to path that reached the log endpoint log. */
    private List<JsonObject> records(String log, String path) {
        // Parses every body posted to that log as JSON and keeps records whose url ends with path,
        // so a bare path matches any host.
        return server.received(log).stream()
                .map(r -> JsonParser.parseString(r.body()).getAsJsonObject())
                .filter(j -> j.has("url") && j.get("url").getAsString().endsWith(path)).collect(Collectors.toList());
    }

    private JsonObject awaitRecord(String path) throws InterruptedException {
        return awaitRecord("/structuredlog", path);
    }

    private JsonObject awaitRecord(String log, String path) throws InterruptedException {
        await(() -> !records(log, path).isEmpty());
        // Returns the first matching record once one exists.
        return records(log, path).get(0);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds, each idling the looper and sleeping 20 ms, so at least 30 s before
        // the final assertion fails.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() throws InterruptedException {
        // Runs the tasks queued on Robolectric's paused main looper, where posted callbacks run.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file;
    }
}
