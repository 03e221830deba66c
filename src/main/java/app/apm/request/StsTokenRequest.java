/*
 * Describes the STS token request at /api/v1/app/stsToken on HttpConstant.appraisalUrl.
 * STS_TOKEN_URL joins the same parts but fixes appraisalUrl at class initialization, while
 * setBaseUrl reads it on each call.
 */
package app.apm.request;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

/**
 * describe: 临时 token 获取
 */
public class StsTokenRequest extends AbsBaseRequest {

    /** Sts Token 获取接口 */
    public static final String STS_TOKEN_URL = HttpConstant.appraisalUrl + "/api/v1/app/stsToken";

    @Override
    public String setBaseUrl() {
        return HttpConstant.appraisalUrl;
    }

    @Override
    public String setUrl() {
        return "/api/v1/app/stsToken";
    }
}
