// Stand-in for the com.urlhttp HTTP library (no registry serves it): a request's body.
package com.urlhttp;

import java.nio.charset.StandardCharsets;

public class RequestBody {
    public final String contentType;
    public final byte[] bytes;

    public RequestBody(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public RequestBody(String contentType, String text) {
        this(contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public String bodyString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
