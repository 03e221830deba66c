// Stand-in server endpoints of the SDK's network part, com.galravex.lib.network (see StubServer).
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NetworkRoutes {
    private static final Pattern CODE = Pattern.compile("(?:^|&)code=(-?\\d+)");

    static void install(StubServer s) {
        // Answers what it received; a "code" query parameter sets the answer's code.
        s.route("/api/echo", r -> {
            Matcher m = CODE.matcher(r.query == null ? "" : r.query);
            int code = m.find() ? Integer.parseInt(m.group(1)) : 200;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("method", r.method);
            data.put("query", r.query);
            data.put("body", r.body());
            return new StubServer.Reply(200, "application/json",
                    StubServer.GSON.toJson(StubServer.answer(code, code == 200 ? "ok" : "code " + code, data)));
        });
    }
}
