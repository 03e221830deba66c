/*
 * Drives SDKUtil's static entry points through one game session under Robolectric, against a
 * StubServer reached through the HTTP proxy that Start.Run.pointAt sets. Each test builds a fresh
 * MainActivity, makes calls as the engine would, and checks three things: engine messages recorded
 * in UnityPlayer.messages, structured-log events the server received, and counters or logs kept on
 * the manager stubs. Every lookup goes through await, which pumps the main looper until a probe
 * yields a value. The server and SDKUtil's static state outlive each test, so the tests run in
 * name order and compare event counts before and after a call.
 */
package com.unity3d.rjengineb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galravex.login.SDKLoginManager;
import com.galravex.pay.GMPayManager;
import com.galravex.security.SDKSecurityManager;
import com.galravex.tripartite.TripartiteSdkManager;
import com.galravex.update.UpdateSdkManager;
import com.unity3d.player.UnityPlayer;

import java.net.ServerSocket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.crash.CrashReporter;
import stub.server.StubServer;

/** The engine's calls, in the order of a game's session: SDKUtil keeps its state from test to test. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SDKUtilTest {
    /**
     * Static and created only once, so the requests it records pile up across tests; events()
     * therefore sees earlier tests' events too.
     */
    private static StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Index into UnityPlayer.messages of the first message this test hasn't consumed yet;
     * message() advances it.
     */
    private int seen;

    @Before
    public void launch() throws Exception {
        if (server == null) server = new StubServer(0, null);
        // Re-pointed before every test, so a proxy port changed by one test (as f does) doesn't
        // carry over.
        Start.Run.pointAt(server);
        // Starting at the current size skips messages left over from earlier tests.
        seen = UnityPlayer.messages.size();
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void destroy() {
        // Tearing down after each test runs the pause, stop and destroy callbacks even when the
        // test already paused and resumed by itself.
        controller.pause().stop().destroy();
    }

    @AfterClass
    public static void noProxy() {
        // Removes the proxy that pointAt set, so later code in the same JVM no longer goes through
        // the stub.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the UI thread until find gives a value (not false), at most 15 s. */
    static <T> T await(Callable<T> find) throws Exception {
        // Each pass calls the probe once, so a probe may also repeat an action until it takes
        // effect; null and Boolean.FALSE both mean "not yet", which lets probes like () ->
        // !list.isEmpty() work.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            T t = find.call();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            // Advancing virtual time fires posted and delayed runnables; the real sleep gives
            // background threads (such as HTTP calls) time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next message of that name sent to the engine. */
    JSONObject message(String name) throws Exception {
        // Messages of other names are consumed while searching, so a later message() call can't
        // find a message that arrived before the one just awaited; callers must ask in arrival
        // order.
        return await(() -> {
            while (seen < UnityPlayer.messages.size()) {
                String[] m = UnityPlayer.messages.get(seen++);
                // Entry 1 of each recorded message is the method name and entry 2 its JSON
                // payload.
                if (m[1].equals(name)) return new JSONObject(m[2]);
            }
            return null;
        });
    }

    /**
     * Parses every /structuredlog body received since the server started and keeps those whose
     * "event" field matches, in arrival order.
     */
    static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (StubServer.Received r : server.received("/structuredlog")) {
            JSONObject e = new JSONObject(r.body());
            if (e.optString("event").equals(name)) list.add(e);
        }
        return list;
    }

    /** The properties of the event of that name whose property key has value. */
    static JSONObject event(String name, String key, Object value) throws Exception {
        return await(() -> {
            for (JSONObject e : events(name)) {
                JSONObject p = e.getJSONObject("properties");
                // A null key matches the first event of that name; otherwise the values are
                // compared as strings, so value 3 matches a property of 3 or "3". The first match
                // may come from an earlier test.
                if (key == null || String.valueOf(value).equals(p.optString(key))) return p;
            }
            return null;
        });
    }

    /**
     * Role fields without braces, so callers can add fields on either side.
     */
    static String role(String id) {
        return "\"serverId\":\"7\",\"serverName\":\"S7\",\"roleId\":\"" + id + "\",\"roleName\":\"Hero\",\"roleJobId\":3,\"roleJobName\":\"mage\"";
    }

    static void enterGame(String roleId) {
        SDKUtil.GN_onEnterGame("{" + role(roleId) + ",\"roleCTime\":100,\"roleLevel\":\"2\",\"vip\":\"0\",\"roleBalance\":\"5\",\"roleGuild\":\"g\",\"roleAtt\":\"90\"}");
    }

    JSONObject login() throws Exception {
        // An empty argument is enough to start a login; the answer is the NG_SDKLoginCB payload.
        SDKUtil.GN_accountLogin("");
        return message("NG_SDKLoginCB");
    }

    static void assertExits(Runnable run) {
        // checkExit turns System.exit into a SecurityException("exit") instead of ending the JVM;
        // the empty checkPermission allows everything else, including removing the manager in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            run.run();
            // Runs posted work, so an exit that happens inside a posted runnable is still caught.
            shadowOf(Looper.getMainLooper()).idle();
            // fail throws an AssertionError, which is not a RuntimeException, so the catch below
            // never swallows it.
            fail("no exit");
        } catch (RuntimeException e) {
            while (e.getCause() instanceof RuntimeException) e = (RuntimeException) e.getCause();
            assertEquals("exit", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void a_startLifecycleAndInit() throws Exception {
        SDKUtil.GN_accountLogin("");
        // Game info is sent after the login call but before its callback is awaited; the test
        // expects exactly one update check by then.
        SDKUtil.GN_sendGameInfo("{\"gameId\":\"1001\",\"channelId\":\"1\"}");
        message("NG_SDKLoginCB");
        assertEquals(1, UpdateSdkManager.checks);

        controller.pause();
        event("session_end", null, null);
        assertTrue(TripartiteSdkManager.events.contains("onPause []"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds env JSON when the app resumes; this test expects that resume to
        // produce NG_Logout and an exit_game event.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "{\"env\":\"box\",\"lastcopy\":\"1\"}"));
        controller.resume();
        event("session_start", null, null);
        assertTrue(TripartiteSdkManager.events.contains("onResume []"));
        message("NG_Logout");
        event("exit_game", null, null);
        // Cleared so later resumes don't read the same text again.
        clipboard.clearPrimaryClip();
    }
    @Test
    public void b_loginLogoutDeleteAndRestarts() throws Exception {
        JSONObject login = login();
        String uid = login.getString("userName");
        await(() -> !server.received("/cloudphone/sdk/channel/login").isEmpty());
        assertEquals(uid, CrashReporter.userId);
        // 36 is the length of a UUID in its usual text form.
        assertEquals(36, login.getString("sessionId").length());
        assertEquals(1, login.getInt("state"));
        assertEquals("robolectric", new JSONObject(login.getString("deviceInfo")).getString("model"));
        assertEquals("{\"sdkver\":\"1.0.0\",\"channel\":\"1\",\"appid\":\"2001\",\"appver\":\"1.0\"}", login.getString("sdkInfo"));
        assertFalse(login.getBoolean("isCertification") || login.getBoolean("isAdult"));
        // At least two login events, counting those from earlier tests.
        await(() -> events("login").size() >= 2);
        assertEquals(uid, events("register").get(0).getString("user_id"));

        // The count is taken first because events() also returns earlier tests' exit_game events.
        int exits = events("exit_game").size();
        SDKUtil.GN_accountLogout("");
        await(() -> events("exit_game").size() > exits);
        SDKUtil.GN_deleteAccount("");
        message("NG_Logout");
        SDKUtil.restartGame("{\"restartMode\":\"hot\"}");
        message("NG_Logout");
        // A hot restart only logs out, but a cold restart exits the process, finishes the activity
        // and starts MainActivity again.
        assertExits(() -> SDKUtil.restartGame("{\"restartMode\":\"cold\"}"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void c_payRolesMissionsAndCustomEvents() throws Exception {
        String uid = login().getString("userName");
        SDKUtil.GN_onSelectServer("{\"userId\":\"" + uid + "\",\"serverId\":\"7\",\"serverName\":\"S7\"}");
        // Selecting a server switches the login manager into its playing state.
        assertTrue(SDKLoginManager.INSTANCE.playing);
        SDKUtil.GN_onNewRole("{" + role("r1") + ",\"roleCreateTime\":\"100\",\"roleLevel\":\"1\",\"roleGuildId\":\"g\"}");
        assertEquals("mage", event("create_role", "job_id", 3).getString("job_name"));
        enterGame("r1");
        assertEquals("Hero", event("enter_game", "role_level", 2).getString("role_name"));
        event("expand_info", "roleAtt", 90);
        assertTrue(SDKSecurityManager.INSTANCE.reports.contains("enterGame [r1, Hero, 7]"));
        // The level set here (30) later shows up as role_level in pay_finish.
        SDKUtil.GN_SendIntValue(1, 30);
        assertTrue(TripartiteSdkManager.events.contains("onUpdateLevel [30]"));
        assertTrue(SDKSecurityManager.INSTANCE.reports.contains("sceneCheck [r1, Hero, 7]"));

        String order = "{\"productName\":\"Gem\",\"productId\":\"p1\",\"productPrice\":\"6.00\",\"roleName\":\"Hero\",\"roleId\":\"r1\",\"serverId\":\"7\",\"serverName\":\"S7\",\"userId\":\"" + uid + "\",\"srvDomain\":\"\",\"ext\":\"\",\"orderId\":\"o1\",\"gameId\":\"1001\",\"mainServerId\":\"1\"}";
        SDKUtil.GN_onCallOF(order);
        // The price "6.00" is reported as amount 6.
        assertEquals(6, event("pre_pay", "order_id", "o1").getInt("amount"));
        // After this call the next order completes: two orders produce two pre_pay events but only
        // one pay_finish.
        GMPayManager.payNextOrder(2);
        SDKUtil.GN_onCallOF(order);
        assertEquals("30", event("pay_finish", "channel", "微信").getString("role_level"));
        await(() -> events("pre_pay").size() == 2);
        assertEquals(1, events("pay_finish").size());

        for (String flag : new String[]{"0", "1", "2", "3"}) {
            // Four flags are sent, but only three role_task events are expected, for flags 0, 2
            // and 3. Flag 3 takes its name from oldHead; the others use head, with tags, &nbsp;
            // and spaces removed ("<b>Kill</b> the&nbsp;boss" gives "Killtheboss").
            SDKUtil.GN_Mission("{\"flag\":\"" + flag + "\",\"taskid\":4,\"head\":\"{\\\"content\\\":\\\"<b>Kill</b> the&nbsp;boss\\\"}\",\"oldHead\":\"{\\\"content\\\":\\\"<i>Old</i>\\\"}\"}");
        }
        assertEquals("Old", event("role_task", "flag", 3).getString("task_name"));
        assertEquals("Killtheboss", event("role_task", "flag", 2).getString("task_name"));
        assertEquals("4", event("role_task", "flag", 0).getString("task_id"));

        // The map field is a JSON string whose keys become event properties.
        SDKUtil.GN_ReportCustomEvent("{\"event_name\":\"ev1\",\"map\":\"{\\\"a\\\":1}\"}");
        event("ev1", "a", 1);
        SDKUtil.GN_customRePortData("{\"game_event\":{\"name\":\"ev2\"},\"game_properities\":{\"b\":\"x\"}}");
        event("ev2", "b", "x");
        SDKUtil.GN_SDKCustomPostEx("{\"name\":\"ev3\",\"serverId\":\"7\",\"serverName\":\"S7\",\"mainServerID\":\"1\",\"mainServerName\":\"M\",\"pservid\":\"\",\"servid\":\"\"}");
        // An empty pservid takes serverId (7) and an empty servid takes mainServerID (1).
        assertEquals("1", event("ev3", "pservid", 7).getString("servid"));
        assertEquals(3, events("role_task").size());
    }

    @Test
    public void d_tradingAndCloudPhone() throws Exception {
        // A trading call made before initSDK is answered with code -1 and the caller's index.
        trade("userInfo", 5, "{}");
        JSONObject early = message("NG_TradingBank_Interface");
        assertEquals(5, early.getInt("index"));
        assertEquals(-1, early.getInt("code"));
        initTrading();
        // The second params request carries the decrypted secret as appKey.
        assertTrue(server.received("/trading/app/params").get(1).body().contains("\"appKey\":\"trading-secret16\""));

        trade("login", 1, "{\"gameToken\":\"gt\",\"server_id\":\"7\",\"game_id\":1001}");
        assertOk(1);
        trade("sellCoin", 2, "{\"game_id\":1001,\"server_id\":7,\"server_name\":\"S7\",\"price\":\"9\",\"role_id\":\"r9\",\"role\":\"Nine\",\"role_level\":3,\"coin_num\":100,\"coin_id\":1}");
        // The id of the new listing comes back inside the jsonString text and is used by the next
        // call.
        long id = new JSONObject(assertOk(2).getString("jsonString")).getLong("id");
        trade("commodityInfo", 3, "{\"commodity_id\":" + id + "}");
        assertOk(3);
        trade("commodityInfo", 4, "{\"commodity_id\":999}");
        JSONObject missing = message("NG_TradingBank_Interface");
        assertEquals(404, missing.getInt("code"));
        assertEquals(4, missing.getInt("index"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        trade("showTradingView", 6, "{}");
        trade("showBackToView", 7, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the two show calls adds one child view to the content frame.
        assertEquals(views + 2, content.getChildCount());
        // encrypted game data reaches the page under the app's key
        trade("sendDataToH5", 9, "{\"jsonStr\":\"{\\\"aesEncrypt\\\":true,\\\"content\\\":{\\\"gold\\\":5}}\"}");
        String script = shadowOf(webView(content.getChildAt(views))).getLastEvaluatedJavascript();
        // The script has the form javascript:getDataFromGame(<literal>); removing the prefix and
        // the closing parenthesis and then wrapping the rest in [] lets JSONArray parse the
        // literal.
        String data = new JSONArray("[" + script.substring("javascript:getDataFromGame(".length(), script.length() - 1) + "]").getString(0);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("trading-secret16".getBytes(), "AES"));
        assertEquals("{\"gold\":5}", new String(cipher.doFinal(Base64.getDecoder().decode(new JSONObject(data).getString("content")))));
        // a withdrawal of 19.99 goes out in cents; a missing upload file gets an error answer
        trade("extractApplyFor", 10, "{\"account\":\"a\",\"money\":19.99,\"game_id\":1001,\"server_id\":7}");
        assertEquals(1999, new JSONObject(assertOk(10).getString("jsonString")).getLong("amount"));
        trade("uploadImg", 11, "{\"position\":\"1\",\"role_id\":\"r9\",\"path\":\"/no/such.png\"}");
        JSONObject unread = message("NG_TradingBank_Interface");
        assertEquals(-1, unread.getInt("code"));
        assertEquals(11, unread.getInt("index"));
        trade("dismissBackToView", 8, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(views + 1, content.getChildCount());

        await(() -> {
            // Repeated inside await until the server logs a gameData request, since the first
            // sends may not reach it.
            SDKUtil.GN_sendDataToSDK(new JSONObject("{\"jsonStr\":\"{\\\"level\\\":3}\"}"));
            return !server.received("/cloudphone/sdk/gameData").isEmpty();
        });
        SDKUtil.GN_showTipsView(new JSONObject("{\"tipsStr\":\"tip\",\"isFollowFloatDismiss\":false}"));
        // The tip is found by searching the whole window for a TextView with that exact text.
        await(() -> shows(activity.getWindow().getDecorView(), "tip"));
    }

    /** initSDK with a secret encrypted under aes256key. */
    void initTrading() throws Exception {
        // 32 key bytes select AES-256; the secret is encrypted with it and Base64-encoded, as
        // initSDK expects.
        String key = "0123456789abcdef0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        String secret = Base64.getEncoder().encodeToString(cipher.doFinal("trading-secret16".getBytes()));
        trade("initSDK", 0, "{\"appid\":\"t1\",\"secret\":\"" + secret + "\",\"aes256key\":\"" + key + "\",\"exJsonStr\":\"{}\"}");
        // initSDK's answer carries index -2 rather than the caller's 0.
        assertEquals(-2, message("NG_TradingBank_Interface").getInt("index"));
    }

    static void trade(String action, int index, String params) {
        // params is pasted in as raw JSON, so callers pass an object literal, not a quoted string.
        SDKUtil.GN_TradingBank_Interface("{\"action\":\"" + action + "\",\"index\":" + index + ",\"params\":" + params + "}");
    }

    JSONObject assertOk(int index) throws Exception {
        // Consumes the next trading answer and checks that it succeeded for the expected index.
        JSONObject answer = message("NG_TradingBank_Interface");
        assertEquals(200, answer.getInt("code"));
        assertEquals(index, answer.getInt("index"));
        return answer;
    }

    static WebView webView(View view) {
        // Depth-first search that returns the first WebView at or under view, or null.
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static boolean shows(View view, String text) {
        // Depth-first search for a TextView whose text matches exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void e_backKeyGameModAndPrivacy() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key opens an exit confirmation dialog; its neutral button exits the process and
        // the third-party stub logs onExit.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏吗", shadowOf(exit).getTitle());
        assertExits(() -> exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick());
        assertTrue(TripartiteSdkManager.events.contains("onExit []"));

        int registers = events("register").size();
        // After switching to another game id, a login produces a new register event.
        SDKUtil.GN_selectGameMod("{\"gameId\":\"1002\"}");
        login();
        await(() -> events("register").size() > registers);

        SDKUtil.GN_LoadGameInfo("{}");
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog from GN_LoadGameInfo leaves the activity running, but rejecting
        // the privacy dialog exits and finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());
        SDKUtil.showPrivacy();
        shadowOf(Looper.getMainLooper()).idle();
        assertExits(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertTrue(activity.isFinishing());
    }
    @Test
    public void f_realNameAndLogOffCheck() throws Exception {
        String uid = login().getString("userName");
        SDKUtil.requestRealName(new JSONObject());
        // After requestRealName the engine gets status "2", and the next login reports the user as
        // certified and adult.
        assertEquals("2", message("NG_RealNameInfo").getString("RealNameStatus"));
        JSONObject certified = login();
        assertTrue(certified.getBoolean("isCertification") && certified.getBoolean("isAdult"));

        // Closing the socket frees its port, so proxying to it fails to connect; the log-off check
        // then yields -1.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        logOffCheck(-1);
        // Restores the proxy to the stub for the remaining checks.
        Start.Run.pointAt(server);
        enterGame("r9");
        event("enter_game", "role_id", "r9");
        logOffCheck(1);
        // The user-info request is form-encoded with the logged-in user's id.
        assertEquals("user_id=" + uid, server.received("/api/UserInfo/getUserBaseInfo").get(0).body());
        initTrading();
        trade("takeBackRole", 9, "{\"role_id\":\"r9\"}");
        assertOk(9);
        // Once role r9 has been taken back, the check yields 0 and the engine is told to log out;
        // the next login comes back as a different user.
        logOffCheck(0);
        message("NG_Logout");
        SDKUtil.GN_accountLogin("");
        assertNotEquals(uid, login().getString("userName"));
    }

    void logOffCheck(int code) throws Exception {
        // Reset to null, because await treats null as "not yet"; otherwise it would return the
        // value from the previous check.
        SDKLoginManager.INSTANCE.checkedLogOffCode = null;
        SDKUtil.requestUserInfo();
        assertEquals(code, (int) await(() -> SDKLoginManager.INSTANCE.checkedLogOffCode));
    }
}
