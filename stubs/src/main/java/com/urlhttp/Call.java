// Stand-in for the com.urlhttp HTTP library (no registry serves it): one call of a request through
// the client's interceptors, then over HttpURLConnection, told to the client's EventListener.
package com.urlhttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Call {
    private final UrlHttpClient client;
    private final Request request;

    Call(UrlHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public Response execute() throws IOException {
        EventListener listener = client.eventListener;
        listener.callStart(this);
        try {
            // Interceptors work on a copy: the call's own request stays the caller's.
            Request copy = new Request(request.httpUrl, request.method, request.requestBody);
            copy.headers.putAll(request.headers);
            Response response = new RealChain(0, copy).proceed(copy);
            listener.callEnd(this);
            return response;
        } catch (IOException | RuntimeException e) {
            listener.callFailed(this, e);
            throw e;
        }
    }

    private class RealChain implements Interceptor.Chain {
        private final int index;
        private final Request request;

        RealChain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(Request request) throws IOException {
            if (index < client.interceptors.size()) {
                return client.interceptors.get(index).intercept(new RealChain(index + 1, request));
            }
            return send(request);
        }
    }

    private Response send(Request request) throws IOException {
        EventListener listener = client.eventListener;
        HttpURLConnection conn = (HttpURLConnection) new URL(request.httpUrl.url).openConnection();
        try {
            conn.setConnectTimeout(client.connectTimeoutMillis);
            conn.setReadTimeout(client.readTimeoutMillis);
            conn.setRequestMethod(request.method);
            for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
                for (String value : header.getValue()) conn.addRequestProperty(header.getKey(), value);
            }
            RequestBody body = request.requestBody;
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", body.contentType);
                conn.setFixedLengthStreamingMode(body.bytes.length);
            }
            listener.connectStart(this);
            conn.connect();
            listener.connectEnd(this);
            listener.requestHeadersEnd(this, request);
            if (body != null) {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.bytes);
                } catch (IOException e) {
                    listener.requestFailed(this, e);
                    throw e;
                }
            }
            int code;
            String text;
            try {
                code = conn.getResponseCode();
                listener.responseHeadersEnd(this, new Response(code, null));
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                text = in == null ? "" : readAll(in);
            } catch (IOException e) {
                listener.responseFailed(this, e);
                throw e;
            }
            Response response = new Response(code, text);
            listener.responseBodyEnd(this, response);
            return response;
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
