/*
 * Holds the file, policy and key of one upload and waits for the request's answer on the main
 * thread. Only success leads to CrashManager deleting the file. A defeat writes the answer to the
 * log and leaves the file where it is.
 */
package app.apm.request;

import com.galravex.apm.bean.UploadFilePolicy;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.io.File;

import app.apm.core.Logger;
import app.apm.crash.CrashManager;

/**
 * describe: 上传结果, the uploaded file is deleted and a file that failed stays for the next start
 */
public class FileUploadCallBack extends AbsBaseRequest.CallBack {

    public final CrashUploader uploader;
    public final File file;
    public final UploadFilePolicy policy;
    /**
     * Here the key only tags the log lines of this upload.
     */
    public final String key;

    public FileUploadCallBack(CrashUploader uploader, File file, UploadFilePolicy policy, String key) {
        this.uploader = uploader;
        this.file = file;
        this.policy = policy;
        this.key = key;
    }

    @Override
    public void onRequestSuccess(Object o) {
        super.onRequestSuccess(o);
        Logger.info("uploadCrashFile,onRequestSuccess:" + key);
        // Deletion happens only on this path, so the file stays on disk until a request for it
        // succeeds.
        CrashManager.Holder.INSTANCE.deleteFile(file);
    }

    @Override
    public void onRequestDefeat(ResponseBean data) {
        super.onRequestDefeat(data);
        Logger.debug("uploadCrashFile,onRequestDefeat:" + key + ",data:" + data);
    }
}
