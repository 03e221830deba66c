// Stand-in for the com.urlhttp HTTP library (no registry serves it): hears each stage of a call.
package com.urlhttp;

import java.io.IOException;

public class EventListener {
    public void callStart(Call call) {}

    public void callEnd(Call call) {}

    public void callFailed(Call call, Throwable ioe) {}

    public void connectStart(Call call) {}

    public void connectEnd(Call call) {}

    public void requestHeadersEnd(Call call, Request request) {}

    public void requestFailed(Call call, IOException ioe) {}

    public void responseHeadersEnd(Call call, Response response) {}

    public void responseBodyEnd(Call call, Response response) {}

    public void responseFailed(Call call, IOException ioe) {}
}
