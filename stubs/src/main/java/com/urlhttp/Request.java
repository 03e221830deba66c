// Stand-in for the com.urlhttp HTTP library (no registry serves it): one request.
package com.urlhttp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    /** Interceptors may point the request elsewhere by assigning this. */
    public HttpUrl httpUrl;
    public final String method;
    public final Map<String, List<String>> headers = new LinkedHashMap<>();
    /** Null for a request without a body (GET). */
    public final RequestBody requestBody;

    public Request(HttpUrl httpUrl, String method, RequestBody requestBody) {
        this.httpUrl = httpUrl;
        this.method = method;
        this.requestBody = requestBody;
    }
}
