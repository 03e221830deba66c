// Stand-in for the com.urlhttp HTTP library (no registry serves it): the client that runs a call's
// interceptors and sends it over HttpURLConnection.
package com.urlhttp;

import java.util.ArrayList;
import java.util.List;

public class UrlHttpClient {
    public final List<Interceptor> interceptors = new ArrayList<>();
    /** Hears every call of this client. */
    public EventListener eventListener = new EventListener();
    public int connectTimeoutMillis = 15000;
    public int readTimeoutMillis = 15000;

    public UrlHttpClient addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public Call newCall(Request request) {
        return new Call(this, request);
    }
}
