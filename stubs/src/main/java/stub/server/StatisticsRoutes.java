// Stand-in for the statistics service: the client-address lookup and the event log endpoint.
// The events stay in the server's kept requests: server.received("/structuredlog"); one without a
// topic id is refused, as the log service does.
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.LinkedHashMap;
import java.util.Map;

final class StatisticsRoutes {

    private StatisticsRoutes() {
    }

    static void install(StubServer s) {
        // The caller's address as the server sees it.
        s.route("/api/user/ip", r -> Map.of("ipv6", r.remoteAddress));
        // One event a request; the answer names the topic and the event that was logged.
        s.route("/structuredlog", r -> {
            if (r.query == null || !r.query.matches("topic_id=.+")) {
                return new StubServer.Reply(400, "application/json",
                        StubServer.GSON.toJson(StubServer.answer(400, "topic_id missing", null)));
            }
            JsonObject event = JsonParser.parseString(r.body()).getAsJsonObject();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("topic_id", r.query.replaceFirst("^topic_id=", ""));
            // APM records (header x-cos-apm: 1) share this endpoint and carry no event.
            data.put("event", event.has("event") ? event.get("event").getAsString() : null);
            return data;
        });
    }
}
