/*
 * Replays a text file of SDKUtil calls against a fresh StubServer and prints everything that comes
 * back. main passes the file path through a system property and runs Run under JUnit, exiting with
 * 0 on success and 1 otherwise. Run launches MainActivity and, for each line, invokes the SDKUtil
 * methods named by its first word, with arguments built from the rest of the line. After each
 * line, settle prints new engine messages, server requests, dialogs and page scripts until a
 * second goes by with nothing new. SDKUtilTest also uses pointAt and webView.
 */
package com.unity3d.rjengineb;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galravex.lib.network.net.HttpConstant;
import com.hy.trading.TradingSDKManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.CloudPhoneRoutes;
import stub.server.StubServer;

/** The program's start: see the README. */
public class Start {

    public static void main(String[] args) {
        // A system property carries the path because JUnit creates Run itself and passes it no
        // arguments.
        System.setProperty("start.calls", args[0]);
        System.exit(JUnitCore.runClasses(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private StubServer server;
        /**
         * How many engine messages and server requests have already been printed.
         */
        private int messages, requests;
        private AlertDialog dialog;
        private MainActivity activity;
        private String script;

        @Test
        public void run() throws Exception {
            server = new StubServer(0, null);
            pointAt(server);
            activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
            for (String line : Files.readAllLines(Path.of(System.getProperty("start.calls")))) {
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                // The added space makes split always return two parts, so "GN_accountLogin" gives
                // the name and an empty argument.
                String[] call = (line.trim() + " ").split(" ", 2);
                for (Method m : SDKUtil.class.getMethods()) {
                    // Every public overload with that name is invoked with the same text.
                    if (m.getName().equals(call[0])) m.invoke(null, arguments(m.getParameterTypes(), call[1].trim()));
                }
                settle();
            }
        }

        /** Points the SDK (statistics, cloud phone, trading, account service) at the server; the cloud phone opens at once. */
        static void pointAt(StubServer server) throws Exception {
            HttpConstant.baseURL = HttpConstant.ipUrl = HttpConstant.statisticsUrl = HttpConstant.statisticsBackUpUrl = server.url();
            TradingSDKManager.baseUrl = server.url();
            CloudPhoneRoutes.showIconNeedMinute = 0;
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }

        static Object[] arguments(Class<?>[] t, String json) throws Exception {
            // A single parameter that isn't a KeyEvent takes the whole text, as is or as a
            // JSONObject. Otherwise the text is a JSON array with one element per parameter, and
            // KeyEvent parameters take a key code: "[1, 30]" gives 1 and 30.
            if (t.length == 1 && t[0] != KeyEvent.class) return new Object[]{t[0] == String.class ? json : new JSONObject(json)};
            JSONArray a = new JSONArray(json.isEmpty() ? "[]" : json);
            Object[] args = new Object[t.length];
            for (int i = 0; i < t.length; i++) args[i] = t[i] == KeyEvent.class ? new KeyEvent(KeyEvent.ACTION_DOWN, a.getInt(i)) : a.get(i);
            return args;
        }

        void settle() throws InterruptedException {
            // quiet is reset whenever anything new is printed, so the loop ends only after 1000 ms
            // of real time with no output.
            for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 1000; ) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                for (String[] m; messages < UnityPlayer.messages.size(); quiet = System.currentTimeMillis()) {
                    System.out.println("  engine <- " + (m = UnityPlayer.messages.get(messages++))[1] + " " + m[2]);
                }
                for (; requests < server.received.size(); quiet = System.currentTimeMillis()) {
                    System.out.println("  server <- " + server.received.get(requests++));
                }
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // A dialog is printed once, when the latest one differs from the last one printed
                // and is showing.
                if (d != dialog && d.isShowing()) System.out.println("  dialog: " + shadowOf(dialog = d).getTitle());
                WebView page = SDKUtilTest.webView(activity.findViewById(android.R.id.content));
                String last = page == null ? null : shadowOf(page).getLastEvaluatedJavascript();
                // The page script is printed only when it differs from the last one printed.
                if (last != null && !last.equals(script)) System.out.println("  page <- " + (script = last));
            }
        }
    }
}
