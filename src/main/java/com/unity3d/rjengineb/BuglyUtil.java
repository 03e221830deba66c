package com.unity3d.rjengineb;

import stub.crash.CrashReporter;

/** Tags the crash reports with the signed-in user. */
public class BuglyUtil {
    public static void setUserID(String userId) {
        CrashReporter.setUserId(userId);
    }
}
