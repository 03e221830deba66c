/*
 * Handles the upload policy response for a batch of crash files by sending one upload per file. On
 * a 200 response with a policy, zero-length files are deleted. Every other existing file is posted
 * to the policy endpoint with the policy, a per-file key, the file itself and signing fields
 * chosen by the current report platform. Each upload gets its own FileUploadCallBack carrying the
 * uploader, file, policy and key.
 */
package app.apm.request;

import com.galravex.apm.ReportDataManager;
import com.galravex.apm.bean.UploadFilePolicy;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.urlhttp.json.TypeRef;

import java.io.File;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import app.apm.core.Logger;
import app.apm.crash.CrashManager;

/**
 * describe: 接口回调
 */
public class UploadPolicyCallBack extends AbsBaseRequest.CallBack {

    /**
     * Holds the array passed in by the caller, not a copy.
     */
    public final File[] files;
    public final CrashUploader uploader;


    public UploadPolicyCallBack(CrashUploader uploader, File[] files) {
        this.uploader = uploader;
        this.files = files;
    }

    @Override
    public Type dataType() {
        // Tells the base request to parse the body as ResponseBean of UploadFilePolicy, which lets
        // onRequestSuccess cast getData to UploadFilePolicy.
        return new TypeRef<ResponseBean<UploadFilePolicy>>() {}.getType();
    }

    @Override
    public void onRequestDefeat(ResponseBean data) {
        super.onRequestDefeat(data);
        Logger.debug("uploadFilePolicyRequest,onRequestDefeat,data:" + data);
    }

    @Override
    public void onRequestSuccess(Object o) {
        ResponseBean data = (ResponseBean) o;
        super.onRequestSuccess(data);
        Logger.debug("uploadFilePolicyRequest,onRequestSuccess");
        // Any code other than 200, a null policy, or a null or empty file list sends nothing and
        // deletes nothing; files that no longer exist are skipped.
        if (data != null && data.getCode() == 200) {
            UploadFilePolicy policy = (UploadFilePolicy) data.getData();
            if (policy != null && files != null && files.length != 0) {
                for (File file : files) {
                    if (file != null && file.exists()) {
                        if (file.length() <= 0L) {
                            /** 空文件直接删除 */
                            CrashManager.Holder.INSTANCE.deleteFile(file);
                        } else {
                            Logger.info("uploadCrashFile:" + file.getName());
                            Map<String, Object> params = new LinkedHashMap<>();
                            // aliyun adds OSSAccessKeyId and Signature, and tencent adds the
                            // session token plus four q- fields. Any other platform sends only
                            // policy, key and file.
                            if ("aliyun".equals(ReportDataManager.get().mReportPlatform)) {
                                params.put("OSSAccessKeyId", policy.ossAccessKeyId);
                                params.put("Signature", policy.signature);
                            } else if ("tencent".equals(ReportDataManager.get().mReportPlatform)) {
                                params.put("x-cos-security-token", SDKConstant.INSTANCE.getTENCENT_TOKEN());
                                params.put("q-sign-algorithm", policy.qSignAlgorithm);
                                params.put("q-ak", policy.qAk);
                                params.put("q-key-time", policy.qKeyTime);
                                params.put("q-signature", policy.qSignature);
                            }
                            params.put("policy", policy.policy);
                            String key = policy.key;
                            String fileKey;
                            if (key != null) {
                                // The policy key's ${filename} placeholder is replaced by the file
                                // name: crash/${filename} with a.java.crash gives
                                // crash/a.java.crash. A null key becomes an empty string.
                                fileKey = key.replace("${filename}", file.getName());
                            } else {
                                fileKey = "";
                            }
                            params.put("key", fileKey);
                            params.put("file", file);
                            FileUploadRequest uploadRequest = new FileUploadRequest();
                            uploadRequest.endpoint = policy.endpoint;
                            uploadRequest.setCallBack(new FileUploadCallBack(uploader, file, policy, fileKey));
                            // Each file gets a new request and callback; the endpoint comes from
                            // the policy, not from HttpConstant.
                            uploadRequest.sendFilePostRequest(params);
                        }
                    }
                }
            }
        }
    }
}
