/*
 * Runs SDKConfigure.init and the StatisManager events against one StubServer that plays both the
 * address lookup at ipUrl and the statistics log host. init reports through IInitCallback, which
 * appends "success" or "error" to results. waitFor polls a condition while idling the main looper.
 * The first test shows init failing on a closed port and then succeeding once ipUrl points at the
 * server. The second sends four events and checks the shared fields and the properties of each
 * logged JSON body.
 */
package com.galravex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.statistics.bean.PayStatisBean;
import com.galravex.statistics.bean.RoleStatisBean;
import com.galravex.statistics.listener.IInitCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private StubServer server;
    private Activity activity;
    /**
     * Filled by the callback; its order is the order in which init answers arrived.
     */
    private final List<String> results = new ArrayList<>();
    private final IInitCallback callback = new IInitCallback() {
        @Override
        public void initSuccess() {
            results.add("success");
        }

        @Override
        public void initError(int code, String message) {
            results.add("error");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0, null);
        // another host name than ipUrl's, so that the statistics retry leaves the address lookup alone
        HttpConstant.statisticsUrl = "http://localhost:" + server.port();
        // The backup is the same host, so a retried statistics request still reaches this server.
        HttpConstant.statisticsBackUpUrl = HttpConstant.statisticsUrl;
        HttpConstant.ipUrl = server.url();
        // Built without setup(), so none of the activity's lifecycle methods run.
        activity = Robolectric.buildActivity(Activity.class).get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initFailsOnUnreachableHostAndLaterSucceeds() throws Exception {
        // Port 0 makes the system pick a free port, and closing the socket at the end of the try
        // leaves nothing listening there, so the lookup is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpConstant.ipUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        SDKConfigure.init(activity, "app1", "key1", "ch1", callback);
        waitFor(() -> results.size() == 1);
        assertEquals("error", results.get(0));

        HttpConstant.ipUrl = server.url();
        SDKConfigure.init(activity, "app1", "key1", "ch1", callback);
        waitFor(() -> results.size() == 2);
        assertEquals("success", results.get(1));
        // Only the second init reached /api/user/ip; the first went to the closed port.
        assertEquals(1, server.received("/api/user/ip").size());
    }

    @Test
    public void eventsReachServerWithFieldsUserAndAddress() throws Exception {
        SDKConfigure.init(activity, "app1", "key1", "ch1", callback);
        waitFor(() -> results.contains("success"));

        // The user id set here is expected on each of the four events, login included.
        StatisManager.setLogin("u1");
        RoleStatisBean role = new RoleStatisBean();
        role.setRole_id("r9");
        role.setServer_name("s1");
        StatisManager.setCreateRole(role);
        Map<String, Object> map = new HashMap<>();
        map.put("level", "5");
        StatisManager.setOnEvent("my_event", map);
        PayStatisBean pay = new PayStatisBean();
        // The amount is set as 6 and read back with getAsString, which gives "6" whether it was
        // sent as a number or a string.
        pay.setAmount(6);
        pay.setOrder_id("o1");
        StatisManager.setPayFinish(pay);
        // Waits for exactly four log requests, one per event, in any order; the map below keys
        // them by event name.
        waitFor(() -> server.received("/structuredlog").size() == 4);

        Map<String, JsonObject> events = new HashMap<>();
        for (StubServer.Received r : server.received("/structuredlog")) {
            // Each event is expected to carry this topic, the x-cos-apm header "0", the user, the
            // app id and the address from the lookup.
            assertEquals("topic_id=sdk-statistics", r.query);
            assertEquals("0", r.header("x-cos-apm"));
            JsonObject event = JsonParser.parseString(r.body()).getAsJsonObject();
            assertEquals("u1", event.get("user_id").getAsString());
            assertEquals("127.0.0.1", event.get("client_ip").getAsString());
            assertEquals("app1", event.get("app_id").getAsString());
            events.put(event.get("event").getAsString(), event.getAsJsonObject("properties"));
        }
        // login carries an empty properties object.
        assertEquals(0, events.get("login").size());
        assertEquals("r9", events.get("create_role").get("role_id").getAsString());
        assertEquals("s1", events.get("create_role").get("server_name").getAsString());
        assertEquals("5", events.get("my_event").get("level").getAsString());
        assertEquals("6", events.get("pay_finish").get("amount").getAsString());
        assertEquals("o1", events.get("pay_finish").get("order_id").getAsString());
    }

    /**
     * Up to 400 rounds of 25 ms, about ten seconds; the condition is checked once more after the
     * loop, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
