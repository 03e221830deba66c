/*
 * Runs the request base class against a local StubServer that is started before and stopped after
 * each test. The first test sends the same params four ways through Heard, one after another. It
 * then reads the server's received list in arrival order to check the query, form, JSON and
 * multipart encodings and the header set for each request. The second test expects a 200 answer to
 * be parsed into the callback's generic type. It also expects a non-200 code, an unknown path and
 * a refused connection each to reach onRequestDefeat on the main looper.
 */
package com.galravex.lib.network.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.galravex.lib.network.net.bean.ResponseBean;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AbsBaseRequestTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer(0, null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void getFormJsonAndMultipartReachServerWithHeadersAndAppendedUrl() throws Exception {
        File file = File.createTempFile("crash", ".log");
        Files.writeString(file.toPath(), "file text");
        Map<String, Object> params = new LinkedHashMap<>();
        // The space in "1 2" shows each encoding: it becomes '+' in the GET query and the form
        // body, and stays a plain space in JSON and in the multipart part.
        params.put("a", "1 2");
        String[] ways = {"GET", "FORM", "JSON", "FILE"};
        for (String how : ways) {
            // The file is added only on the last pass, so GET, FORM and JSON carry just "a". The
            // LinkedHashMap keeps "a" ahead of "file" in the multipart body.
            if (how.equals("FILE")) params.put("file", file);
            // Each pass uses its own appended t query and its own x-cos-apm value, so the four
            // received requests can be told apart.
            Heard heard = new Heard().sent(Heard.request(server.url(), "/api/echo", "?t=" + how,
                    Map.of("x-cos-apm", how)), how, params);
            assertEquals(how, 200, heard.success.getCode());
            assertTrue(heard.onMain);
        }
        // Indexes 0 to 3 below follow the loop order, because each pass waits for its answer
        // before the next request is sent.
        assertEquals(4, server.received("/api/echo").size());
        StubServer.Received get = server.received.get(0);
        // Received.toString is checked as method, path with query, a space, then the body. A GET
        // has no body, hence the trailing space, and its params come after the appended t query.
        assertEquals("GET /api/echo?t=GET&a=1+2 ", get.toString());
        assertEquals("GET", get.header("x-cos-apm"));
        assertEquals("POST /api/echo?t=FORM a=1+2", server.received.get(1).toString());
        assertEquals("POST /api/echo?t=JSON {\"a\":\"1 2\"}", server.received.get(2).toString());
        StubServer.Received multipart = server.received.get(3);
        assertEquals("FILE", multipart.header("x-cos-apm"));
        // Only the prefix is checked because the test does not fix the boundary value.
        assertTrue(multipart.header("Content-Type").startsWith("multipart/form-data; boundary="));
        String body = multipart.body();
        // The body is passed as the assertion message, so a failure prints what the server got.
        assertTrue(body, body.contains("name=\"a\"\r\n\r\n1 2\r\n"));
        assertTrue(body, body.contains("name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nfile text\r\n"));
    }

    /**
     * Target type for the parsed data; /api/echo answers with the method and body it received, and
     * those fill these two fields.
     */
    static class Echo {
        String method;
        String body;
    }

    @Test
    public void successParsesToCallBackTypeOtherCodesAndErrorsGiveDefeat() throws Exception {
        // A one-slot array lets the anonymous callback pass the parsed data out, since locals
        // captured by an inner class must be effectively final.
        Object[] heard = new Object[1];
        // A second AbsBaseRequest, from the cloudphone package, whose CallBack is generic over the
        // response type; only onRequestSuccess is overridden.
        com.galravex.cloudphone.base.network.AbsBaseRequest cloudRequest =
                new com.galravex.cloudphone.base.network.AbsBaseRequest() {
                    @Override public String setBaseUrl() { return server.url(); }
                    @Override public String setUrl() { return "/api/echo"; }
                };
        cloudRequest.setCallBack(new com.galravex.cloudphone.base.network.AbsBaseRequest.CallBack<ResponseBean<Echo>>() {
            @Override
            public void onRequestSuccess(ResponseBean<Echo> data) {
                heard[0] = data.getData();
            }
        });
        cloudRequest.sendPostJsonRequest(Map.of("k", "v"));
        // Polls up to 300 times 20 ms, about six seconds, idling the main looper each round so
        // that a callback posted there can run.
        for (int i = 0; i < 300 && heard[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("POST", ((Echo) heard[0]).method);
        assertEquals("{\"k\":\"v\"}", ((Echo) heard[0]).body);

        // ?code=401 makes the stub answer with that status; defeat is expected to carry the code
        // and the message "code 401", and success stays null.
        Heard other = new Heard().sent(Heard.request(server.url(), "/api/echo", "?code=401", null), "GET", Map.of());
        assertNull(other.success);
        assertEquals(401, other.defeat.getCode());
        assertEquals("code 401", other.defeat.getMsg());

        Heard notFound = new Heard().sent(Heard.request(server.url(), "/none", "", null), "GET", Map.of());
        assertEquals(404, notFound.defeat.getCode());

        // A server stopped right after starting leaves a url with nothing listening, so the
        // connect is refused; defeat is expected to carry -1 and the exception name.
        StubServer dead = new StubServer(0, null);
        dead.stop();
        Heard refused = new Heard().sent(Heard.request(dead.url(), "/api/echo", "", null), "GET", Map.of());
        assertEquals(-1, refused.defeat.getCode());
        assertTrue(refused.defeat.getMsg(), refused.defeat.getMsg().contains("ConnectException"));
        assertTrue(refused.onMain);
    }
}
