/*
 * Builds one map per request URL from the listener's event callbacks, then removes it at flush and
 * hands it to ReportDataManager for reporting. callStart opens the record, and connectStart and
 * connectEnd give the connect time. Header and body events add request and response details, and
 * failure events set status_code to -2. Every method is synchronized on the recorder, so events
 * arriving on different threads update requestCache and startTimes one at a time.
 */
package app.apm.metrics;

import android.text.TextUtils;
import android.util.Base64;

import com.urlhttp.json.JsonConverter;
import com.galravex.apm.ApmManager;
import com.galravex.apm.ReportDataManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.apm.core.ApmStatus;
import app.apm.core.Logger;
import app.apm.crash.file.CrashLogCleaner;
import app.apm.request.CrashUploader;

/**
 *
 * Metrics 记录器
 */
public class MetricsRecorder {

    /**
     * Records are keyed by the URL string, so two calls to the same URL that are in flight at once
     * write into the same map.
     */
    public final Map<String, Map<String, Object>> requestCache = new HashMap<>();

    /**
     * Removed with the call's record at flush; a later connectStart for the same URL overwrites
     * the time.
     */
    public final Map<String, Long> startTimes = new HashMap<>();

    public MetricsRecorder(String callModule) {
    }

    /** 发起请求 */
    synchronized void callStart(String url, String requestMethod) {
        Map<String, Object> reporter = new HashMap<>();
        reporter.put("url", url);
        reporter.put("method", requestMethod);

        requestCache.put(url, reporter);
    }

    /** 开始连接 */
    synchronized void connectStart(String url) {
        startTimes.put(url, System.currentTimeMillis());
    }

    /** 连接结束 */
    synchronized void connectEnd(String url) {
        // connectEnd and requestHeadersEnd create a bare record if callStart never ran for this
        // URL, so their fields are kept; the other events only update an existing record.
        Map<String, Object> reporter = requestCache.get(url);
        if (reporter == null) {
            reporter = new HashMap<>();
            reporter.put("url", url);
            requestCache.put(url, reporter);
        }

        /** 服务器 IP */
        reporter.put("service_ip", "");
        /** 响应时间 */
        Long startTime = startTimes.get(url);
        // Milliseconds from connectStart to now: a start at 1000 and an end at 1250 give 250. With
        // no recorded start it stores 0.
        reporter.put("response_time", startTime != null ? (System.currentTimeMillis() - startTime) : 0L);
    }

    /** 请求失败 */
    synchronized void requestFailed(String url) {
        Map<String, Object> reporter = requestCache.get(url);
        if (reporter != null) {
            /** 响应状态码 */
            reporter.put("status_code", -2);
        }
    }

    /** 请求头结束 */
    synchronized void requestHeadersEnd(String url, String body, Map<String, List<String>> headers) {
        Map<String, Object> reporter = requestCache.get(url);
        if (reporter == null) {
            reporter = new HashMap<>();
            reporter.put("url", url);
            requestCache.put(url, reporter);
        }

        /** 请求体 */
        String requestBody = "";
        if (body != null) {
            // Only the first 1024 characters are kept, then encoded as UTF-8 Base64 without line
            // breaks; an empty body encodes to an empty string.
            if (body.length() > 1024) {
                body = body.substring(0, 1024);
            }
            requestBody = new String(Base64.encode(body.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        reporter.put("request_body", requestBody);
        /** 请求头 */
        String requestHeader = "";
        if (headers != null && !headers.isEmpty()) {
            requestHeader = JsonConverter.objectToJson(headers);
        }
        reporter.put("request_header", requestHeader);
    }

    /** 响应体结束 */
    synchronized void responseBodyEnd(String url, int statusCode, String body) {
        Map<String, Object> reporter = requestCache.get(url);
        if (reporter == null) {
            return;
        }

        /** 响应体尺寸 */
        reporter.put("response_size", body != null ? body.length() : 0);

        // Size is the body's character count, not its bytes. For codes below 400 with a non-empty
        // body, the body must parse as a JSON object holding code, msg and data. Otherwise
        // status_code becomes -1, replacing the code stored by responseHeadersEnd: 200 with body
        // [] throws JSONException and is marked -1. Codes of 400 and up keep the server code.
        if (statusCode < 400 && !TextUtils.isEmpty(body)) {
            boolean validResponse = false;
            try {
                JSONObject reportBody = new JSONObject(body);
                if (reportBody.has("code") && reportBody.has("msg") && reportBody.has("data")) {
                    validResponse = true;
                }
            } catch (JSONException ignored) {
            }
            if (!validResponse) {
                reporter.put("status_code", -1);
            }
        }
    }

    synchronized void responseFailed(String url) {
        Map<String, Object> reporter = requestCache.get(url);
        if (reporter != null) {
            /** 响应状态码 */
            reporter.put("status_code", -2);
        }
    }

    /** 响应头结束 */
    synchronized void responseHeadersEnd(String url, int statusCode) {
        Map<String, Object> reporter = requestCache.get(url);
        if (reporter != null) {
            /** 响应状态码 */
            reporter.put("status_code", statusCode);
        }
    }

    /** 上报: the ended call's record, taken out of the cache. */
    public final synchronized void flush(String url) {
        // Both maps are cleared before any filtering, so a filtered or empty record still leaves
        // no state behind for this URL.
        final Map<String, Object> reporter = requestCache.remove(url);
        startTimes.remove(url);
        if (reporter == null || reporter.isEmpty()) {
            return;
        }

        /** 是否需要上报过滤 */
        if (ReportDataManager.get().reportFilter(url)) {
            return;
        }

        /** 是否需要满足上报条件 */
        int statusCode = CrashLogCleaner.getStatusCode(reporter);
        // Codes 1 to 399 count as success and are dropped only when success reporting is off and
        // init status is DONE. Codes 0 or below (such as -1 and -2) and codes of 400 and up pass
        // on, and before DONE successes pass on too.
        boolean filterCondition = statusCode > 0 && statusCode < 400;
        if (filterCondition && !HttpMonitor.Holder.INSTANCE.reportSuccessRequests && ApmManager.initStatus() == ApmStatus.DONE) {
            return;
        }

        /* 数据上报 */
        Logger.info("report:" + url);
        // The record waits in the report table until it is sent.
        ReportDataManager.get().reportSingleData("http_request", reporter, new CrashUploader.UploadCallback() {
            @Override
            public void onUploaded() {
            }

            @Override
            public void onFailed() {
            }
        });
    }
}
