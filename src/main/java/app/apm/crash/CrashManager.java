package app.apm.crash;

import java.io.File;

import app.apm.core.Logger;
import app.apm.request.CrashUploader;

/**
 * 崩溃日志管理: holds the uploader and deletes crash files once they are handled.
 */
public class CrashManager {

    public static final class Holder {
        public static final CrashManager INSTANCE = new CrashManager();
    }

    public final CrashUploader uploader = new CrashUploader();

    public void deleteFile(File file) {
        boolean deleted = file.delete();
        Logger.info("deleteFile:" + file.getName() + "," + deleted);
    }
}
