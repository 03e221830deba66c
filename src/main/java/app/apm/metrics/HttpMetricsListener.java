/*
 * Forwards HTTP client call events to one MetricsRecorder, which builds and later flushes one
 * record per URL. Every event is keyed by the URL of the call's original request. Each override
 * calls super first and then the recorder. Both callEnd and callFailed end the record with flush.
 */
package app.apm.metrics;

import com.urlhttp.Call;
import com.urlhttp.EventListener;
import com.urlhttp.Request;
import com.urlhttp.RequestBody;
import com.urlhttp.Response;

import java.io.IOException;

/**
 *
 * URL Http 扩展监听器
 */
public class HttpMetricsListener extends EventListener {

    /**
     * Each listener owns its own recorder, so records collected through it live only in this
     * instance's maps.
     */
    public MetricsRecorder recorder = new MetricsRecorder("urlHttp");

    /**
     * Both end and failure flush this call's record.
     */
    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        recorder.flush(call.getRequest().httpUrl.url);
    }

    @Override
    public void callFailed(Call call, Throwable ioe) {
        super.callFailed(call, ioe);
        recorder.flush(call.getRequest().httpUrl.url);
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Request request = call.getRequest();
        // Starts a fresh record holding the URL and method, replacing any record already stored
        // for the same URL.
        recorder.callStart(request.httpUrl.url, request.method);
    }

    @Override
    public void connectEnd(Call call) {
        super.connectEnd(call);
        recorder.connectEnd(call.getRequest().httpUrl.url);
    }

    @Override
    public void connectStart(Call call) {
        super.connectStart(call);
        recorder.connectStart(call.getRequest().httpUrl.url);
    }

    @Override
    public void requestFailed(Call call, IOException ioe) {
        super.requestFailed(call, ioe);
        recorder.requestFailed(call.getRequest().httpUrl.url);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        RequestBody requestBody = request.requestBody;
        // The key comes from the call's request, but the body and headers come from the request
        // passed in; a missing body is sent as an empty string.
        recorder.requestHeadersEnd(call.getRequest().httpUrl.url, requestBody != null ? requestBody.bodyString() : "", request.headers);
    }

    @Override
    public void responseBodyEnd(Call call, Response response) {
        super.responseBodyEnd(call, response);
        recorder.responseBodyEnd(call.getRequest().httpUrl.url, response.code, response.body);
    }

    @Override
    public void responseFailed(Call call, IOException ioe) {
        super.responseFailed(call, ioe);
        recorder.responseFailed(call.getRequest().httpUrl.url);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        recorder.responseHeadersEnd(call.getRequest().httpUrl.url, response.code);
    }
}
