// Stand-in for the trading server: app params, login, listings (placed, listed, changed, taken back), orders
// and the other trading paths, each answered from what it received; a PUT to /trading/oss/put?key=NAME (the
// signed upload URL) stores the body as <folder>/trading/oss/NAME.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

final class TradingRoutes {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final String[] ECHO = {"/trading/sms/login", "/trading/sms/verify", "/trading/user/info", "/trading/user/logout",
            "/trading/user/check", "/trading/role/info", "/trading/consignment/check", "/trading/consignment/open",
            "/trading/user/balance", "/trading/user/tradeId", "/trading/commodity/currencies", "/trading/commodity/sellConfig",
            "/trading/commodity/sellRoleCheck", "/trading/commodity/takeBackRole", "/trading/commodity/shelfLimit",
            "/trading/order/pay", "/trading/order/finished", "/trading/item/confirm", "/trading/item/reject",
            "/trading/extract/account", "/trading/extract/config", "/trading/extract/redPoint", "/trading/extract/apply",
            "/trading/extract/records", "/trading/extract/record", "/trading/extract/cancel", "/trading/feedback/types",
            "/trading/feedback/add", "/trading/feedback/faq", "/trading/user/auth", "/trading/commodity/image"};

    private TradingRoutes() {
    }

    static void install(StubServer s) {
        Map<String, Map<String, Object>> listings = Collections.synchronizedMap(new LinkedHashMap<>());
        Map<String, Map<String, Object>> orders = Collections.synchronizedMap(new LinkedHashMap<>());
        AtomicLong ids = new AtomicLong();
        for (String path : ECHO) s.route(path, TradingRoutes::params);
        s.route("/trading/app/params", r -> {
            Map<String, Object> p = params(r);
            if (String.valueOf(p.getOrDefault("appId", "")).isEmpty()) {
                return new StubServer.Reply(200, "application/json", GSON.toJson(StubServer.answer(1001, "unknown app", null)));
            }
            p.remove("appKey");
            p.put("h5Url", s.url() + "/trading/h5/index.html?appId=" + p.get("appId"));
            p.put("backToUrl", s.url() + "/trading/h5/back.html?appId=" + p.get("appId"));
            return p;
        });
        Function<StubServer.Received, Object> login = r -> {
            Map<String, Object> p = params(r);
            p.put("token", "token-" + Integer.toHexString(String.valueOf(p.get("gameToken")).hashCode()));
            return p;
        };
        s.route("/trading/user/login", login).route("/trading/user/phoneLogin", login);
        s.route("/trading/user/checkAuth", r -> Map.of("isVerify", !s.received("/trading/user/auth").isEmpty()));
        Function<StubServer.Received, Object> place = r -> {
            Map<String, Object> p = params(r);
            p.put("id", ids.incrementAndGet());
            p.put("onShelf", true);
            listings.put(String.valueOf(p.get("id")), p);
            return p;
        };
        s.route("/trading/commodity/sellCoin", place).route("/trading/commodity/sellRole", place);
        s.route("/trading/commodity/list", r -> page(r, listings, "gameId", "serverId"));
        s.route("/trading/commodity/mine", r -> page(r, listings, "gameId", "roleId"));
        s.route("/trading/commodity/target", r -> page(r, listings, "gameId", "serverId"));
        s.route("/trading/commodity/info", r -> find(r, listings, "id", "commodity", l -> l));
        s.route("/trading/commodity/onShelf", r -> find(r, listings, "id", "commodity", l -> put(l, "onShelf", true)));
        s.route("/trading/commodity/offShelf", r -> find(r, listings, "id", "commodity", l -> put(l, "onShelf", false)));
        s.route("/trading/commodity/price", r -> find(r, listings, "id", "commodity", l -> put(l, "price", params(r).get("price"))));
        s.route("/trading/commodity/takeBack", r -> find(r, listings, "id", "commodity", l -> listings.remove(String.valueOf(l.get("id")))));
        s.route("/trading/order/place", r -> find(r, listings, "commodityId", "commodity", l -> {
            Map<String, Object> order = params(r);
            order.put("orderId", ids.incrementAndGet());
            order.put("price", l.get("price"));
            order.put("status", "unpaid");
            orders.put(String.valueOf(order.get("orderId")), order);
            return order;
        }));
        s.route("/trading/order/status", r -> find(r, orders, "orderId", "order", o -> o));
        s.route("/trading/order/cancel", r -> find(r, orders, "orderId", "order", o -> put(o, "status", "cancelled")));
        s.route("/trading/oss/put", r -> {
            String key = new File(String.valueOf(query(r.query).get("key"))).getName();
            File file = new File(s.folder, "trading/oss/" + key);
            try {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), r.body);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return Map.of("key", key, "size", r.body.length);
        });
    }

    /** The request's arguments: its query, then its JSON or form body. */
    static Map<String, Object> params(StubServer.Received r) {
        Map<String, Object> p = query(r.query);
        String body = r.body();
        if (body.startsWith("{")) {
            p.putAll(GSON.<Map<String, Object>>fromJson(body, Map.class));
        } else if (!body.isEmpty() && !String.valueOf(r.header("Content-Type")).startsWith("multipart")) {
            p.putAll(query(body));
        }
        return p;
    }

    private static Map<String, Object> query(String query) {
        Map<String, Object> p = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }

    /** Listings whose given arguments match the request's, one page of "pagenum" from "page" (1-based). */
    private static Object page(StubServer.Received r, Map<String, Map<String, Object>> listings, String... keys) {
        Map<String, Object> p = params(r);
        List<Map<String, Object>> all = new ArrayList<>();
        synchronized (listings) {
            for (Map<String, Object> l : listings.values()) {
                boolean match = true;
                for (String k : keys) match &= !p.containsKey(k) || String.valueOf(p.get(k)).equals(String.valueOf(l.get(k)));
                if (match) all.add(l);
            }
        }
        int size = Integer.parseInt(String.valueOf(p.getOrDefault("pagenum", 10)));
        int from = Math.min(all.size(), (Integer.parseInt(String.valueOf(p.getOrDefault("page", 1))) - 1) * size);
        Map<String, Object> answer = new LinkedHashMap<>(p);
        answer.put("total", all.size());
        answer.put("list", all.subList(from, Math.min(all.size(), from + size)));
        return answer;
    }

    /** Hands the entry named by the request's key to then, or answers code 404 when there is none. */
    private static Object find(StubServer.Received r, Map<String, Map<String, Object>> entries, String key, String what,
                               Function<Map<String, Object>, Object> then) {
        String id = String.valueOf(params(r).get(key));
        Map<String, Object> entry = entries.get(id);
        if (entry == null) {
            return new StubServer.Reply(200, "application/json", GSON.toJson(StubServer.answer(404, what + " " + id + " not found", null)));
        }
        return then.apply(entry);
    }

    private static Object put(Map<String, Object> entry, String key, Object value) {
        entry.put(key, value);
        return entry;
    }
}
