// Stand-in for the com.urlhttp HTTP library (no registry serves it): a parsed URL.
package com.urlhttp;

import java.net.URI;

/**
 * Parses the text with java.net.URI and rebuilds url from the parts, leaving out the port when it
 * is 443 for https or 80 for http. Builder starts from a copy of the parts, lets scheme, host,
 * port and path change, and always keeps the query.
 */
public class HttpUrl {
    public final String url;
    public final String scheme;
    /** Null when the text has no host (for example an empty setting). */
    public final String host;
    public final int port;
    public final String path;
    public final String query;

    private HttpUrl(String scheme, String host, int port, String path, String query) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.path = path == null ? "" : path;
        this.query = query;
        StringBuilder sb = new StringBuilder();
        if (scheme != null) sb.append(scheme).append("://");
        if (host != null) sb.append(host);
        if (port != defaultPort(scheme)) sb.append(':').append(port);
        sb.append(this.path);
        if (query != null) sb.append('?').append(query);
        this.url = sb.toString();
    }

    public static HttpUrl toHttpUrl(String url) {
        URI uri = URI.create(url);
        int port = uri.getPort() == -1 ? defaultPort(uri.getScheme()) : uri.getPort();
        return new HttpUrl(uri.getScheme(), uri.getHost(), port, uri.getRawPath(), uri.getRawQuery());
    }

    private static int defaultPort(String scheme) {
        return "https".equals(scheme) ? 443 : "http".equals(scheme) ? 80 : -1;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return url;
    }

    public static class Builder {
        private String scheme;
        private String host;
        private int port;
        private String path;
        private final String query;

        Builder(HttpUrl url) {
            scheme = url.scheme;
            host = url.host;
            port = url.port;
            path = url.path;
            query = url.query;
        }

        public Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public HttpUrl build() {
            return new HttpUrl(scheme, host, port, path, query);
        }
    }
}
