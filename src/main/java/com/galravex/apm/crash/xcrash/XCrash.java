package com.galravex.apm.crash.xcrash;

import android.content.Context;

import java.io.File;

/**
 * Where crash files (*.java.crash, *.native.crash, *.anr.crash) are kept: the app's
 * files/tombstones folder, set by the APM start.
 */
public class XCrash {

    private static volatile String logDir;

    public static void init(Context context) {
        File dir = new File(context.getFilesDir(), "tombstones");
        dir.mkdirs();
        logDir = dir.getAbsolutePath();
    }

    public static String getLogDir() {
        return logDir;
    }
}
