// Stand-in for the security SDK (runtime permissions, privacy consent, and anti-cheat reports to
// its own service, which is not here). The permission request calls back at once; the privacy
// consent is a plain dialog whose buttons call back agree or refuse; each anti-cheat call is kept
// in `reports` as its name and arguments.
package com.galravex.security;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SDKSecurityManager {
    public static final SDKSecurityManager INSTANCE = new SDKSecurityManager();

    public interface PermissionCallback {
        void afterRequestPermission();
    }

    public interface PrivacyCallback {
        void agreePrivacy();

        void refusePrivacy();
    }

    public final List<String> reports = new CopyOnWriteArrayList<>();

    public void requestSDKPermission(Activity activity, PermissionCallback callback) {
        callback.afterRequestPermission();
    }

    public void initPrivacy(Activity activity, PrivacyCallback callback) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> callback.agreePrivacy())
                .setNegativeButton("Refuse", (dialog, which) -> callback.refusePrivacy())
                .show());
    }

    public void logOutForYiDun() {
        reports.add("logOut");
    }

    public void setRoleInfo(String roleId, String roleName, String userId, String serverIdStr, int serverId, String gameId) {
        reports.add("setRoleInfo " + Arrays.asList(roleId, roleName, userId, serverIdStr, serverId, gameId));
    }

    public void enterGameReportData(String roleId, String roleName, int serverId) {
        reports.add("enterGame " + Arrays.asList(roleId, roleName, serverId));
    }

    public void postSceneDataCheck(String roleId, String roleName, int serverId) {
        reports.add("sceneCheck " + Arrays.asList(roleId, roleName, serverId));
    }
}
