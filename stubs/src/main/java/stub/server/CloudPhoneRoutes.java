// Stand-in for the cloud phone's server: channel login (form and JSON), online-time check and query,
// the game's data for the cloud SDK. H5 posts go to the URL the page names; StubServer keeps them.
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class CloudPhoneRoutes {
    /** A login by this channel user (channelJwt of the form, channelUserId of the JSON) is refused. */
    public static volatile String refusedUser;
    /** Minutes to play before the cloud phone opens. */
    public static volatile int showIconNeedMinute = 10;
    /** Put on each login result: minutes between polls, and the special time slot "HH:mm-HH:mm". */
    public static volatile String pollingFrequency = "5";
    public static volatile String timeSlotToShow = "";

    static void install(StubServer s) {
        s.route("/cloudphone/sdk/channel/login", r -> login(s, params(r), params(r).get("channelJwt")));
        s.route("/cloudphone/sdk/channel/loginJson", r -> login(s, params(r), params(r).get("channelUserId")));
        s.route("/cloudphone/sdk/onlineTime/check", CloudPhoneRoutes::onlineTime);
        s.route("/cloudphone/sdk/onlineTime/query", CloudPhoneRoutes::onlineTime);
        s.route("/cloudphone/sdk/gameData", r -> {
            String data = params(r).get("gameData");
            try {
                return "kept " + JsonParser.parseString(data).getAsJsonObject().size() + " fields";
            } catch (RuntimeException e) {
                return error(400, "gameData is not a JSON object");
            }
        });
    }

    private static Object login(StubServer s, Map<String, String> p, String user) {
        if (user == null || user.isEmpty() || user.equals(refusedUser)) {
            return error(1001, "channel user refused: " + user);
        }
        String gameId = p.get("gameId");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", "cp_" + user);
        data.put("username", p.get("channelId") + "_" + user);
        data.put("serverToken", Integer.toHexString((gameId + "/" + user).hashCode()));
        data.put("proId", gameId);
        data.put("memId", user);
        data.put("appLicenseId", "license_" + gameId);
        data.put("pollingFrequency", pollingFrequency);
        data.put("timeSlotToShow", timeSlotToShow);
        data.put("userCloudPhoneUrl", s.url() + "/h5/cloudphone?uid=cp_" + user);
        data.put("customerServiceUrl", s.url() + "/h5/customer?uid=cp_" + user);
        String pkg = p.get("packageName");
        data.put("appParams", Map.of("packageName", pkg != null ? pkg : "game" + gameId + ".cloud"));
        return data;
    }

    private static Object onlineTime(StubServer.Received r) {
        int minutes = (int) Double.parseDouble(params(r).getOrDefault("onlineMinute", "0"));
        boolean open = minutes >= showIconNeedMinute;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("open", open ? 1 : 0);
        data.put("openReason", open ? "online " + minutes + " of " + showIconNeedMinute + " minutes" : "");
        data.put("onlineMinute", minutes);
        data.put("showIconNeedMinute", showIconNeedMinute);
        return data;
    }

    private static StubServer.Reply error(int code, String msg) {
        return new StubServer.Reply(200, "application/json", StubServer.GSON.toJson(StubServer.answer(code, msg, null)));
    }

    /** The query's and the body's parameters, the body as a form or a JSON object. */
    static Map<String, String> params(StubServer.Received r) {
        Map<String, String> p = new LinkedHashMap<>();
        String body = r.body().trim();
        if (body.startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            json.entrySet().forEach(e -> p.put(e.getKey(),
                    e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            body = "";
        }
        for (String part : ((r.query == null ? "" : r.query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }
}
