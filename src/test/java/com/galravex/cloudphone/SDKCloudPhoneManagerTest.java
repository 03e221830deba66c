/*
 * Robolectric tests of the SDKCloudPhoneManager singleton against a StubServer whose answers
 * CloudPhoneRoutes sets: a refused user, the online minutes needed before the cloud phone shows, a
 * time slot, and a polling frequency. init logs in, reports the online minute to the check
 * endpoint, and then either reports success and adds the floating icon, or keeps counting with a
 * timer or polls the query endpoint. Callback calls are collected in order in heard, and events
 * posted to /structuredlog are read back with reported. The session's online-time result is
 * cleared in setUp so waits can detect the next answer, and finishCloudSDK in tearDown stops what
 * a test left running.
 */
package com.galravex.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import com.galravex.cloudphone.bean.SDKLoginResultBean;
import com.galravex.cloudphone.callback.CloudPhoneInitCallback;
import com.galravex.cloudphone.callback.SendDataToSDKCallback;
import com.galravex.cloudphone.view.CustomizeLoadingView;
import com.galravex.lib.network.net.HttpConstant;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.StartConfig;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stub.server.CloudPhoneRoutes;
import stub.server.StubServer;
import xq_e.xq_e.xq_d.xq_e.CloudPhoneSession;

@RunWith(RobolectricTestRunner.class)
public class SDKCloudPhoneManagerTest {
    /**
     * One instance for every test, which is why tearDown finishes it.
     */
    private static final SDKCloudPhoneManager M = SDKCloudPhoneManager.INSTANCE;
    /**
     * Online-minute reports: CHECK is sent on init and on each tick, QUERY while polling.
     */
    private static final String CHECK = "/cloudphone/sdk/onlineTime/check";
    private static final String QUERY = "/cloudphone/sdk/onlineTime/query";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Activity activity;
    /**
     * Callback calls in order: "success", "code msg" for errors, "sent data" for sendDataToSDK.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set by initSuccess; later tests read URLs and ids from it.
     */
    private SDKLoginResultBean login;

    private final CloudPhoneInitCallback callback = new CloudPhoneInitCallback() {
        @Override
        public void initSuccess(SDKLoginResultBean bean) {
            login = bean;
            heard.add("success");
        }

        @Override
        public void payment(String payment) {
        }

        @Override
        public void initError(int code, String msg) {
            heard.add(code + " " + msg);
        }
    };

    private final SendDataToSDKCallback sendCallback = new SendDataToSDKCallback() {
        @Override
        public void onError(int code, String msg) {
            heard.add(code + " " + msg);
        }

        @Override
        public void onSuccess(String data) {
            heard.add("sent " + data);
        }
    };

    /** A game whose package holds no cloud phone config. */
    public static class NoConfigActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0, tmp.getRoot());
        HttpConstant.baseURL = server.url();
        HttpConstant.ipUrl = server.url();
        HttpConstant.statisticsUrl = server.url();
        // Tests change these answers, so each test starts from the same values.
        CloudPhoneRoutes.refusedUser = null;
        CloudPhoneRoutes.showIconNeedMinute = 0;
        CloudPhoneRoutes.timeSlotToShow = "";
        CloudPhoneRoutes.pollingFrequency = "5";
        // Cleared so initAndAwaitOnlineTime can wait for a fresh non-null answer.
        CloudPhoneSession.INSTANCE.setOnlineTimeResult(null);
        // A new activity each test; its content view is where views are checked.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        M.finishCloudSDK(activity);
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling the looper and sleeping 10 ms before the assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the online-time answer of an init. */
    private void initAndAwaitOnlineTime(String user, int channelType) throws InterruptedException {
        M.init(activity, user, "jwt-" + user, "996sdk", channelType, callback);
        await(() -> CloudPhoneSession.INSTANCE.getOnlineTimeResult() != null);
    }

    /** One period of the online-minute counter (its timer waits minutes). */
    private void onlineTick() throws Exception {
        // Tries the class names ending in "$startOnlineTimeTimer$" plus 1, 2, and so on, and uses
        // the first one that is a TimerTask.
        for (int i = 1; ; i++) {
            Class<?> c;
            try {
                c = Class.forName(SDKCloudPhoneManager.class.getName() + "$startOnlineTimeTimer$" + i);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (!TimerTask.class.isAssignableFrom(c)) continue;
            // The constructor is not public; it takes the activity and the session's login result.
            var constructor = c.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            ((TimerTask) constructor.newInstance(activity, CloudPhoneSession.INSTANCE.getLoginResult())).run();
            return;
        }
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private static View find(View v, Class<?> type, String text) {
        // Depth-first; returns the first view of the given type, any view when text is null, else
        // one whose text equals text. A non-null text means type must be a TextView kind.
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean menuClick(StartConfig start, int id) {
        // A bare view with the menu item's id, passed to the start config's listener as if that
        // item were tapped; returns the listener's result.
        View v = new View(activity);
        v.setId(id);
        return start.listener.onMenuClick(activity, v);
    }

    private static void confirm(boolean doNotAskAgain) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.cpDialogCheck)).setChecked(doNotAskAgain);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initLogsInThenOpensTheCloudPhoneWhenEnoughMinutesArePlayed() throws Exception {
        // The statistics host is unreachable, so statistics cannot start during the first init.
        HttpConstant.ipUrl = server.url() + "/down";
        M.init(Robolectric.buildActivity(NoConfigActivity.class).get(), "u1", "jwt", "996sdk", 3, callback);
        assertEquals("400 请检查配置文件是否存在，参数是否配置！", heard.get(0));
        // Idled so the posted toast is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请检查SDK配置文件是否存在，参数是否配置", ShadowToast.getTextOfLatestToast());
        // Statistics did not start: the game's event waits, and goes out once it has started.
        await(() -> {
            // Reported again each round until the manager keeps the event in its unreported map.
            M.eventDataReport("c_game_event", Map.of("level", 3));
            return M.getUnReportMap().containsKey("c_game_event");
        });
        int sent = reported("c_game_event").size();
        // Restored, so the next init starts statistics and the waiting event goes out.
        HttpConstant.ipUrl = server.url();

        // A jwt of "bad" is refused with code 1001.
        CloudPhoneRoutes.refusedUser = "bad";
        M.init(activity, "u1", "bad", "996sdk", 3, callback);
        await(() -> heard.size() == 2 && reported("c_game_event").size() == sent + 1);
        JSONObject event = reported("c_game_event").get(sent);
        assertEquals("cp-statis-app 3", event.get("app_id") + " " + event.getJSONObject("properties").get("level"));
        assertEquals("1001 channel user refused: bad", heard.get(1));
        // Channel type 3 logs in at /channel/login with a form body.
        assertEquals("channelJwt=bad&gameId=1001&channelId=996sdk&channelType=3",
                server.received("/cloudphone/sdk/channel/login").get(0).body());

        // Five minutes are needed and the first check reports 0, so nothing opens: heard stays at
        // 2 and content stays empty.
        CloudPhoneRoutes.showIconNeedMinute = 5;
        initAndAwaitOnlineTime("u2", 2);
        // Channel type 2 logs in at /channel/loginJson with a JSON body carrying the user id and
        // the package name.
        JSONObject posted = new JSONObject(server.received("/cloudphone/sdk/channel/loginJson").get(0).body());
        assertEquals("u2 " + activity.getPackageName(), posted.get("channelUserId") + " " + posted.get("packageName"));
        assertEquals("onlineMinute=0", server.received(CHECK).get(0).query);
        assertEquals(2, heard.size());
        assertEquals(0, content().getChildCount());

        onlineTick();
        await(() -> heard.size() == 3);
        // After one tick the second check reports 5 minutes, which meets the 5 needed, so init
        // succeeds.
        assertEquals("onlineMinute=5", server.received(CHECK).get(1).query);
        assertEquals("success", heard.get(2));
        assertEquals("cp_u2", login.getUid());
        assertEquals("u2", CloudSdk.getInstance().sdkConfig.businessInfo.memId);
        // The floating icon is an ImageView added to the content view.
        assertNotNull(find(content(), android.widget.ImageView.class, null));
    }

    @Test
    public void menuRestartsStopsAndCopiesOnTheStartedCloudPhone() throws Exception {
        initAndAwaitOnlineTime("u3", 3);
        // No minutes are needed by default, so success follows straight after init.
        await(() -> heard.contains("success"));
        // Serves the menu icon from the server folder so the float icon URL below can load it.
        Files.copy(Paths.get("src/main/res/mipmap/cp_sdk_menu_ic.png"), tmp.getRoot().toPath().resolve("icon.png"));
        login.setFireFoxFloatIcon(server.url() + "/icon.png");
        M.checkStartCloudApp("fox1", "phone1", 1, "inst1", "Cloud-7", "dev1", 7L, "dom.example", "tok1", "sec1");
        StartConfig start = CloudSdk.getInstance().startConfig;
        assertEquals("tok1 sec1 " + login.getAppParams().getPackageName(), start.accessToken + " " + start.secretKey + " " + start.pkgName);
        assertEquals(R.layout.cp_menu_live, start.floatUIConfig.floatMenuLayoutResId);
        // The icon is loaded in the background.
        await(() -> start.floatUIConfig.floatIconDrawable != null);
        assertEquals(R.layout.cp_dialog_default_sdk, start.dialogUIConfig.customizeDialogXmlId);
        assertTrue(start.loadingUIConfig.startLoadingView instanceof CustomizeLoadingView);
        // gameConfig is Base64 JSON built from the user, its jwt, the phone id and the login's sdk
        // user id.
        JSONObject game = new JSONObject(new String(Base64.decode(start.gameConfig, Base64.NO_WRAP)));
        assertEquals("u3 jwt-u3 phone1 cp_jwt-u3", game.get("uid") + " " + game.get("token") + " "
                + game.get("userPhoneId") + " " + game.get("sdkUserId"));

        assertTrue(menuClick(start, R.id.restartLayout));
        // Restart asks first; confirming without "do not ask again" sets reboot params from the
        // start arguments.
        confirm(false);
        Bundle reboot = CloudSdk.getInstance().rebootParams;
        assertEquals("tok1 sec1 fox1 phone1", reboot.getString("accessToken") + " " + reboot.getString("secretKey")
                + " " + reboot.getString("userId") + " " + reboot.getString("userPhoneId"));
        assertReported("c_restart_cloudphone");

        assertTrue(menuClick(start, R.id.backGameLayout));
        // Confirmed with "do not ask again" checked.
        confirm(true);
        assertSame(activity, CloudSdk.getInstance().stoppedBy);
        assertReported("hook_click_client");
        AlertDialog last = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CloudSdk.getInstance().stoppedBy = null;
        // The second exit stops at once: the latest dialog is still the one shown before.
        assertTrue(menuClick(start, R.id.sq_cloudplay_ctrl_panel_btn_exit));
        assertSame(activity, CloudSdk.getInstance().stoppedBy);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(menuClick(start, R.id.cpCopyIc));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy item puts the instance name passed to checkStartCloudApp on the clipboard.
        assertEquals("Cloud-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void gameCallsAroundACloudPhoneOpenedByPolling() throws Exception {
        // Before any init the manager only shows a toast and adds nothing.
        M.showUserCustomerWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SDK未成功初始化！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, content().getChildCount());

        // Inside the special time slot, counting under the needed minutes turns to polling the server.
        CloudPhoneRoutes.showIconNeedMinute = 20;
        CloudPhoneRoutes.timeSlotToShow = "00:00-23:59";
        initAndAwaitOnlineTime("u4", 3);
        // Lowered after the first check, so the tick's poll gets a yes.
        CloudPhoneRoutes.showIconNeedMinute = 5;
        onlineTick();
        await(() -> heard.contains("success"));
        assertEquals("onlineMinute=5", server.received(QUERY).get(0).query);
        // The tick polled QUERY instead of sending a second CHECK.
        assertEquals(1, server.received(CHECK).size());

        M.showUserCloudPhoneWindow();
        WebView page = (WebView) find(content(), WebView.class, null);
        assertEquals(login.getUserCloudPhoneUrl(), shadowOf(page).getLastLoadedUrl());
        M.showTipsView("tip text");
        M.showUnReadMsgView(120);
        // 120 unread messages are shown as "99+".
        assertEquals(View.VISIBLE, find(content(), TextView.class, "99+").getVisibility());
        M.hideUnReadMsgView();
        assertEquals(View.GONE, find(content(), TextView.class, "99+").getVisibility());
        assertNotNull(find(content(), TextView.class, "tip text"));
        M.showPortraitFullPop(server.url() + "/h5/full");
        // The full-screen pop switches the activity to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        M.sendDataToSDK("{\"level\":3}", sendCallback);
        // The stub echoes how many fields it kept from the JSON object.
        await(() -> heard.contains("sent kept 1 fields"));
        M.sendDataToSDK("level 3", sendCallback);
        // A string that is not a JSON object is refused with 400 through onError.
        await(() -> heard.contains("400 gameData is not a JSON object"));
        // An empty host sends nothing: only the second post reaches /h5/post.
        M.sendPostRequest("", "/h5/post", "{\"k\":\"v\"}");
        M.sendPostRequest(server.url(), "/h5/post", "{\"k\":\"v\"}");
        await(() -> server.received("/h5/post").size() == 1);
        // The JSON body arrives form-encoded.
        assertEquals("k=v", server.received("/h5/post").get(0).body());
        M.notifyScreenshot("phone1", server.url() + "/shot", "tok", "sec", "fox");
        Bundle shot = CloudSdk.getInstance().screenshotParams;
        assertEquals(server.url() + "/shot", shot.getString("screenshot_callback_url"));
        // headers is Base64 JSON carrying the image content type.
        assertEquals("image/jpeg", new JSONObject(new String(Base64.decode(shot.getString("headers"), Base64.DEFAULT))).get("content-type"));

        M.finishCloudSDK(activity);
        assertTrue(CloudSdk.getInstance().finished);
        // Finishing also removes the floating icon.
        assertFalse(find(content(), android.widget.ImageView.class, null) != null);
    }

    @Test
    public void finishingBeforeTheCloudPhoneOpensStopsPolling() throws Exception {
        CloudPhoneRoutes.showIconNeedMinute = 20;
        CloudPhoneRoutes.timeSlotToShow = "00:00-23:59";
        CloudPhoneRoutes.pollingFrequency = "0.002"; // every 120 ms
        initAndAwaitOnlineTime("u5", 3);
        // 20 minutes are needed inside the slot, so the tick starts polling.
        onlineTick();
        await(() -> server.received(QUERY).size() >= 2);
        M.finishCloudSDK(activity);
        int polls = server.received(QUERY).size();
        // About five polling periods pass.
        Thread.sleep(600);
        assertTrue(server.received(QUERY).size() <= polls + 1); // one may have been on its way
        // The cloud phone never opened.
        assertFalse(heard.contains("success"));
    }

    /** The statistics events of that name that reached the server. */
    private List<JSONObject> reported(String name) {
        // Every /structuredlog body must parse as JSON, or the test fails; events with that event
        // name are kept in arrival order.
        List<JSONObject> events = new ArrayList<>();
        for (StubServer.Received r : server.received("/structuredlog")) {
            try {
                JSONObject event = new JSONObject(r.body());
                if (name.equals(event.get("event"))) events.add(event);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return events;
    }

    private void assertReported(String name) throws InterruptedException {
        // Waits until at least one event of that name has arrived.
        await(() -> !reported(name).isEmpty());
    }
}
