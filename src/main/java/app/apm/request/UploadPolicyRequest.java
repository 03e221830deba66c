/*
 * Describes the upload policy request at /api/v1/app/upolicy on HttpConstant.appraisalUrl, which
 * CrashUploader posts before uploading crash files.
 */
package app.apm.request;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

/**
 * describe: 上传 token 获取
 */
public class UploadPolicyRequest extends AbsBaseRequest {

    @Override
    public String setUrl() {
        return "/api/v1/app/upolicy";
    }

    @Override
    public String setBaseUrl() {
        return HttpConstant.appraisalUrl;
    }
}
