// Stand-in for the third-party tracking SDKs (attribution and ad trackers, not here): each call is
// kept in `events`, in order, as its name and arguments.
package com.galravex.tripartite;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TripartiteSdkManager {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static void add(String name, Object... args) {
        events.add(name + " " + Arrays.toString(args));
    }

    public static void onResume(Activity activity) {
        add("onResume");
    }

    public static void onPause(Activity activity) {
        add("onPause");
    }

    public static void onExit() {
        add("onExit");
    }

    public static void onRegister(String method, String userId) {
        add("onRegister", method, userId);
    }

    public static void onLogin(String method, String userId) {
        add("onLogin", method, userId);
    }

    public static void onOrderSubmit(String type, String name, String orderId, int amount) {
        add("onOrderSubmit", type, name, orderId, amount);
    }

    public static void onPay(String type, String name, String id, String orderId, String channel, int amount) {
        add("onPay", type, name, id, orderId, channel, amount);
    }

    public static void onCreateRole(String roleId, String roleName) {
        add("onCreateRole", roleId, roleName);
    }

    public static void onUpdateLevel(int level) {
        add("onUpdateLevel", level);
    }
}
