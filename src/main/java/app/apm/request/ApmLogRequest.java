/*
 * Describes the structured log upload request: path /structuredlog on the current
 * HttpConstant.apmUrl, a topic_id query from SDKConstant, and the header x-cos-apm set to 1. The
 * base URL and topic are read each time the methods run, so they follow the values CrashUploader
 * sets.
 */
package app.apm.request;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * describe: 腾讯云 APM 日志上报
 */
public class ApmLogRequest extends AbsBaseRequest {

    @Override
    public String setUrl() {
        return "/structuredlog";
    }

    @Override
    public String setBaseUrl() {
        return HttpConstant.apmUrl;
    }

    @Override
    public Map<String, String> addRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-cos-apm", "1");
        return headers;
    }

    @Override
    public String appendUrl() {
        return "?topic_id=" + SDKConstant.INSTANCE.getTENCENT_TOPIC_ID_APM();
    }
}
