// Stand-in for the com.urlhttp HTTP library (no registry serves it): status code and body text.
package com.urlhttp;

public class Response {
    public final int code;
    public final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
