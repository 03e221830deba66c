/*
 * Fetches temporary upload credentials, applies them, then starts reporting and crash log upload.
 * fetchStsToken posts module apm to StsTokenRequest. On success it decrypts and parses the token
 * and stores the platform and that platform's credentials in SDKConstant. It then points
 * HttpConstant.apmUrl at the platform host, marks APM init DONE and asks ReportDataManager to send
 * stored data. Last, it deletes or uploads local crash files depending on crash permission,
 * through UploadPolicyRequest and UploadPolicyCallBack.
 */
package app.apm.request;

import android.text.TextUtils;

import com.urlhttp.json.JsonConverter;
import com.galravex.apm.ApmManager;
import com.galravex.apm.ReportDataManager;
import com.galravex.apm.bean.StsToken;
import com.galravex.apm.crash.xcrash.XCrash;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.lib.util.EncryptUtils;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import app.apm.core.ApmStatus;
import app.apm.core.CrashStatus;
import app.apm.core.Logger;
import app.apm.crash.CrashManager;
import app.apm.crash.file.CrashLogCleaner;
import app.apm.crash.file.FileTimeComparator;
import app.apm.crash.file.SuffixFileFilter;

/**
 * describe: Sts Token 获取及崩溃日志上传
 */
public class CrashUploader {

    /**
     * 获取 StsToken
     */
    public void fetchStsToken() {
        /** 请求为 Sts Token */
        final Map<String, Object> params = new LinkedHashMap<>();
        // All work after the token request happens in the success callback. A failed request only
        // runs the base handler, leaving init status and credentials unchanged.
        params.put("module", "apm");

        AbsBaseRequest stsTokenRequest = new StsTokenRequest();
        stsTokenRequest.setCallBack(new AbsBaseRequest.CallBack() {

            @Override
            public void onRequestDefeat(ResponseBean data) {
                super.onRequestDefeat(data);
            }

            @Override
            public void onRequestSuccess(Object o) {
                final ResponseBean data = (ResponseBean) o;
                super.onRequestSuccess(data);
                if (data != null && data.getData() != null) {
                    // The response data string is AES-decrypted and parsed as JSON into a
                    // StsToken; a null token ends the callback without changing any state.
                    String json = EncryptUtils.decryptForAES("YOUR_AES_KEY", (String) data.getData());
                    StsToken stsToken = JsonConverter.jsonToObject(json, new StsTokenTypeRef());
                    if (stsToken != null) {
                        Logger.debug("startStsTokenRequest,onRequestSuccess");
                        /** 上传平台赋值 */
                        if (!TextUtils.isEmpty(stsToken.platform)) {
                            // An empty platform keeps the value already in mReportPlatform, and
                            // the branches below use that stored value.
                            ReportDataManager.get().mReportPlatform = stsToken.platform;
                        }
                        /** 配置赋值 */
                        if ("aliyun".equals(ReportDataManager.get().mReportPlatform)) {
                            SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_ID(stsToken.accessKeyId);
                            SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_SECRET(stsToken.accessKeySecret);
                            SDKConstant.INSTANCE.setALIYUN_SECURITY_TOKEN(stsToken.securityToken);
                            SDKConstant.INSTANCE.setALIYUN_PROJECT(stsToken.project);
                            SDKConstant.INSTANCE.setALIYUN_ENDPOINT(stsToken.endpoint);
                            SDKConstant.INSTANCE.setALIYUN_LOGSTORE_APM(stsToken.logStore);
                            HttpConstant.apmUrl = "https://" + SDKConstant.INSTANCE.getALIYUN_PROJECT() + "." + SDKConstant.INSTANCE.getALIYUN_ENDPOINT();
                        } else if ("tencent".equals(ReportDataManager.get().mReportPlatform)) {
                            SDKConstant.INSTANCE.setTENCENT_SECRET_ID(stsToken.credentials.tmpSecretId);
                            SDKConstant.INSTANCE.setTENCENT_SECRET_KEY(stsToken.credentials.tmpSecretKey);
                            SDKConstant.INSTANCE.setTENCENT_TOKEN(stsToken.credentials.token);
                            SDKConstant.INSTANCE.setTENCENT_REGION(stsToken.endpoint);
                            SDKConstant.INSTANCE.setTENCENT_TOPIC_ID_APM(stsToken.logStore);
                            HttpConstant.apmUrl = "https://" + SDKConstant.INSTANCE.getTENCENT_REGION();
                        }
                        /** 初始化完成标识 */
                        ApmManager.setInitStatus(ApmStatus.DONE);
                        /** 上报数据库中的数据 */
                        ReportDataManager.get().reportDataFromDB();
                        /** 上传本地异常日志 */
                        CrashManager crashManager = CrashManager.Holder.INSTANCE;
                        // Init status is DONE from here on, whatever the platform, so
                        // MetricsRecorder.flush starts dropping successful calls unless success
                        // reporting is on. With NO_PERMISSION every local crash file with the
                        // three suffixes is deleted, and with HAS_PERMISSION they are uploaded.
                        // Any other status leaves them in place.
                        if (ApmManager.crashStatus() == CrashStatus.NO_PERMISSION) {
                            CrashLogCleaner.deleteCrashFiles(new String[]{".java.crash", ".native.crash", ".anr.crash"});
                        } else if (ApmManager.crashStatus() == CrashStatus.HAS_PERMISSION) {
                            String[] suffixes = {".java.crash", ".native.crash", ".anr.crash"};
                            String logDir = XCrash.getLogDir();
                            File[] files;
                            // A null log directory, a missing or non-directory path, or a failed
                            // listing all yield an empty array, so no policy request is sent.
                            if (logDir == null) {
                                files = new File[0];
                            } else {
                                File dir = new File(logDir);
                                if (dir.exists() && dir.isDirectory()) {
                                    files = dir.listFiles(new SuffixFileFilter(suffixes));
                                    if (files == null) {
                                        files = new File[0];
                                    } else {
                                        // Files are ordered by FileTimeComparator, and the uploads
                                        // are later issued in this order.
                                        Arrays.sort(files, new FileTimeComparator());
                                    }
                                } else {
                                    files = new File[0];
                                }
                            }
                            if (files.length > 0) {
                                CrashUploader uploader = crashManager.uploader;
                                if (files.length != 0) {
                                    Map<String, Object> policyParams = new LinkedHashMap<>();
                                    // multi is false for exactly one file and true for two or
                                    // more. The Tencent temporary secret id and key are read from
                                    // SDKConstant, which this method sets only on the tencent
                                    // branch.
                                    policyParams.put("multi", files.length == 1 ? "false" : "true");
                                    policyParams.put("tmp_secretid", SDKConstant.INSTANCE.getTENCENT_SECRET_ID());
                                    policyParams.put("tmp_secretkey", SDKConstant.INSTANCE.getTENCENT_SECRET_KEY());
                                    AbsBaseRequest policyRequest = new UploadPolicyRequest();
                                    // The callback keeps the sorted array and the CrashManager's
                                    // uploader to drive the per-file uploads.
                                    policyRequest.setCallBack(new UploadPolicyCallBack(uploader, files));
                                    policyRequest.sendPostJsonRequest(policyParams);
                                }
                            }
                        }
                    }
                }
            }
        });
        stsTokenRequest.sendPostJsonRequest(params);
    }

    /** Upload Callback */
    public interface UploadCallback {
        /** Uploaded Success */
        void onUploaded();

        /** Uploaded Failed */
        void onFailed();
    }
}
