/*
 * Tests the retry that requests to the statistics and base hosts get when the first host answers
 * 500 or refuses the connection. One StubServer answers 500 on /structuredlog, and deadUrl names a
 * server that was already stopped. Each test points HttpConstant's host fields at these, sends one
 * JSON request through Heard, and reads the paths the server saw with paths(). The report platform
 * is set back after each test because one test switches it.
 */
package com.galravex.lib.network.net;

import static org.junit.Assert.assertEquals;

import com.galravex.apm.ReportDataManager;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisInterceptorTest {
    private StubServer server;
    private String deadUrl;

    @Before
    public void start() throws Exception {
        server = new StubServer(0, null);
        // Every request to /structuredlog on this server fails with 500, so any success must come
        // from a retried path.
        server.route("/structuredlog", r -> new StubServer.Reply(500, "text/plain", "down"));
        // Started and stopped at once, so deadUrl names a port with nothing listening.
        StubServer dead = new StubServer(0, null);
        deadUrl = dead.url();
        dead.stop();
    }

    @After
    public void stop() {
        server.stop();
        ReportDataManager.get().mReportPlatform = "tencent";
    }

    private Heard send(String base, String url) throws InterruptedException {
        return new Heard().sent(Heard.request(base, url, "?topic_id=t", null), "JSON", Map.of("e", 1));
    }

    /**
     * Joins path?query of every received request in arrival order, then clears the list, so each
     * check sees only the requests made since the previous call.
     */
    private String paths() {
        StringBuilder sb = new StringBuilder();
        for (StubServer.Received r : server.received) sb.append(r.path).append('?').append(r.query).append(' ');
        server.received.clear();
        return sb.toString().trim();
    }

    @Test
    public void statisticsHostAnswered500IsRetriedOnBackupPath() throws Exception {
        HttpConstant.statisticsUrl = server.url();
        HttpConstant.statisticsBackUpUrl = server.url();
        // These routes answer with the query string as the data, so the success data "topic_id=t"
        // shows that the retry kept the query.
        server.route("/txyun/structuredlog", r -> r.query);
        server.route("/aliyun/structuredlog", r -> r.query);
        assertEquals("topic_id=t", send(HttpConstant.statisticsUrl, "/structuredlog").success.getData());
        assertEquals("/structuredlog?topic_id=t /txyun/structuredlog?topic_id=t", paths());

        // With mReportPlatform "aliyun" the retry goes to the /aliyun prefix instead of /txyun.
        ReportDataManager.get().mReportPlatform = "aliyun";
        assertEquals(200, send(HttpConstant.statisticsUrl, "/structuredlog").success.getCode());
        assertEquals("/structuredlog?topic_id=t /aliyun/structuredlog?topic_id=t", paths());
    }

    @Test
    public void baseUrlAnswered500OrRefusedGoesToReserveWithItsPath() throws Exception {
        StubServer reserve = new StubServer(0, null);
        try {
            HttpConstant.reserveBaseURL = reserve.url();
            HttpConstant.baseURL = server.url();
            // The main host answers 503, and the reserve has no route of its own yet still answers
            // 200; the main server sees just the one first request.
            server.route("/api/echo", r -> new StubServer.Reply(503, "text/plain", "busy"));
            assertEquals(200, send(HttpConstant.baseURL, "/api/echo").success.getCode());
            assertEquals("/api/echo?topic_id=t", paths());

            // A refused connection on the base host is also retried on the reserve, which now
            // holds two requests, the second still carrying topic_id.
            HttpConstant.baseURL = deadUrl;
            assertEquals(200, send(HttpConstant.baseURL, "/api/echo").success.getCode());
            assertEquals(2, reserve.received("/api/echo").size());
            assertEquals("topic_id=t", reserve.received.get(1).query);
        } finally {
            reserve.stop();
        }
    }

    @Test
    public void unlistedHostIsSentOnceAndBothAttemptsFailingReachDefeat() throws Exception {
        // This host is expected not to match the statistics hosts, so the 500 reaches defeat after
        // a single request.
        assertEquals(500, send(server.url(), "/structuredlog").defeat.getCode());
        assertEquals("/structuredlog?topic_id=t", paths());

        HttpConstant.statisticsUrl = server.url();
        // The backup is the dead url, so the retry is refused, defeat carries -1, and the server
        // sees only the first request.
        HttpConstant.statisticsBackUpUrl = deadUrl;
        assertEquals(-1, send(server.url(), "/structuredlog").defeat.getCode());
        assertEquals("/structuredlog?topic_id=t", paths());
    }
}
