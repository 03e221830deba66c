// Stand-in for the com.urlhttp HTTP library (no registry serves it): a link of the call's chain.
package com.urlhttp;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        /** Hands the request to the rest of the chain; the last link sends it over the network. */
        Response proceed(Request request) throws IOException;
    }
}
