package com.unity3d.rjengineb;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.galravex.lib.network.net.HttpConstant;
import com.hy.trading.TradingSDKManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.CloudPhoneRoutes;
import stub.server.StubServer;

/**
 * The program's start: the stand-in server, MainActivity under Robolectric, and the engine's part:
 * each line of the call file (a SDKUtil method name and its JSON) is called, then every message sent
 * back to the engine and each request the server received is printed.
 * mvn -q test-compile exec:java@start -Dexec.args=calls.txt
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.calls", args[0]);
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private StubServer server;
        private int messages;
        private int requests;
        private AlertDialog dialog;

        @Test
        public void run() throws Exception {
            server = new StubServer(0, Files.createTempDirectory("start").toFile());
            pointAt(server);
            Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
            settle();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("start.calls")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                int space = line.indexOf(' ');
                call(space < 0 ? line : line.substring(0, space), space < 0 ? "" : line.substring(space + 1).trim());
                settle();
            }
            server.stop();
        }

        /** Points the SDK's settings at the stand-in server, after the Application's domain setup; the cloud phone opens at once. */
        static void pointAt(StubServer server) throws IllegalAccessException {
            for (Field field : HttpConstant.class.getFields()) {
                if (field.getType() == String.class && !field.getName().equals("SDK_DOMAIN")) {
                    field.set(null, server.url());
                }
            }
            TradingSDKManager.baseUrl = server.url();
            CloudPhoneRoutes.showIconNeedMinute = 0;
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }

        /** Calls the static SDKUtil method: one String or JSONObject, or a JSON array of its arguments. */
        static void call(String name, String json) throws Exception {
            for (Method m : SDKUtil.class.getMethods()) {
                if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) continue;
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                if (types.length == 1 && types[0] == String.class) {
                    args[0] = json;
                } else if (types.length == 1 && types[0] == JSONObject.class) {
                    args[0] = new JSONObject(json);
                } else {
                    JSONArray array = new JSONArray(json.isEmpty() ? "[]" : json);
                    for (int i = 0; i < types.length; i++) {
                        Class<?> t = types[i];
                        args[i] = t == int.class ? array.getInt(i) : t == long.class ? array.getLong(i)
                                : t == float.class ? (float) array.getDouble(i)
                                : t == KeyEvent.class ? new KeyEvent(KeyEvent.ACTION_DOWN, array.getInt(i)) : array.get(i);
                    }
                }
                m.invoke(null, args);
                return;
            }
            System.out.println("  no SDKUtil." + name);
        }

        /** Runs the UI thread until nothing new comes for a second (at most 10 s); prints what came. */
        void settle() throws InterruptedException {
            long quietSince = System.currentTimeMillis();
            long end = quietSince + 10000;
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                if (print()) quietSince = System.currentTimeMillis();
            }
        }

        private boolean print() {
            boolean any = false;
            for (; messages < UnityPlayer.messages.size(); messages++, any = true) {
                String[] m = UnityPlayer.messages.get(messages);
                System.out.println("  engine <- " + m[1] + " " + m[2]);
            }
            for (; requests < server.received.size(); requests++, any = true) {
                System.out.println("  server <- " + server.received.get(requests));
            }
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                System.out.println("  dialog: " + shadowOf(latest).getTitle());
                any = true;
            }
            return any;
        }
    }
}
