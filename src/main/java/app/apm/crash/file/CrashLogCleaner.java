package app.apm.crash.file;

import com.galravex.apm.crash.xcrash.XCrash;

import java.io.File;
import java.util.Map;

import app.apm.crash.CrashManager;

/**
 * 崩溃日志清理
 */
public class CrashLogCleaner {

    /** A record's "status_code", 0 when it has none (no response came). */
    public static int getStatusCode(Map<String, Object> reporter) {
        Object code = reporter.get("status_code");
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }

    /** Deletes the files of XCrash.getLogDir() that end with one of the suffixes. */
    public static void deleteCrashFiles(String[] suffixes) {
        String logDir = XCrash.getLogDir();
        File[] files = logDir == null ? null : new File(logDir).listFiles(new SuffixFileFilter(suffixes));
        if (files == null) {
            return;
        }
        for (File file : files) {
            CrashManager.Holder.INSTANCE.deleteFile(file);
        }
    }
}
