package app.apm.metrics;

import com.galravex.lib.network.net.AbsBaseRequest;

/**
 * HTTP 监控: hands HttpMetricsListener to the SDK's HTTP client, so every request is measured.
 */
public class HttpMonitor {

    public static final class Holder {
        public static final HttpMonitor INSTANCE = new HttpMonitor();
    }

    /** Once the STS token is in, successful requests are reported only when this is set. */
    public volatile boolean reportSuccessRequests;

    public final HttpMetricsListener listener = new HttpMetricsListener();

    public void start() {
        AbsBaseRequest.client.eventListener = listener;
    }
}
