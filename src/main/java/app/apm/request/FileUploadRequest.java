package app.apm.request;

import com.galravex.lib.network.net.AbsBaseRequest;

/**
 * describe: 崩溃日志上传, one multipart form posted to the upload policy's endpoint
 */
public class FileUploadRequest extends AbsBaseRequest {

    /** The whole address the form goes to. */
    public String endpoint;

    @Override
    public String setBaseUrl() {
        return endpoint;
    }

    @Override
    public String setUrl() {
        return "";
    }
}
