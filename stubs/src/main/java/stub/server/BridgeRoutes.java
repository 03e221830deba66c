// Stand-in for the game's account service that SDKUtil.requestUserInfo asks (a plain-http URL that runs
// reach through the JVM's http.proxyHost/http.proxyPort): whether the user (user_id, form body) has goods
// on sale. The user's roles are those of the statistics events received with that user_id; a role has
// goods on sale from a trading sell request for it until a later take-back of that role.
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class BridgeRoutes {

    private BridgeRoutes() {
    }

    static void install(StubServer s) {
        s.route("/api/UserInfo/getUserBaseInfo", r -> {
            String userId = String.valueOf(TradingRoutes.params(r).get("user_id"));
            Set<String> roles = new HashSet<>();
            Set<String> selling = new HashSet<>();
            for (StubServer.Received q : s.received) {
                if (q.path.equals("/structuredlog")) {
                    JsonObject event = JsonParser.parseString(q.body()).getAsJsonObject();
                    JsonObject properties = event.getAsJsonObject("properties");
                    if (event.has("user_id") && event.get("user_id").getAsString().equals(userId)
                            && properties != null && properties.has("role_id")) {
                        roles.add(properties.get("role_id").getAsString());
                    }
                } else if (q.path.matches("/trading/commodity/(sellCoin|sellRole|takeBackRole)")) {
                    String roleId = String.valueOf(TradingRoutes.params(q).get("roleId"));
                    if (q.path.endsWith("takeBackRole")) selling.remove(roleId);
                    else selling.add(roleId);
                }
            }
            selling.retainAll(roles);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("user_id", userId);
            data.put("has_sell_goods", !selling.isEmpty());
            return data;
        });
    }
}
