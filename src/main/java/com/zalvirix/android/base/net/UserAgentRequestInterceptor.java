/*
 * An OkHttp interceptor that rebuilds each request with the User-Agent value given at construction
 * and passes it down the chain.
 */
package com.zalvirix.android.base.net;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sets the User-Agent header of every request to the given value.
 */
public class UserAgentRequestInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentRequestInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already on the request instead of adding a second one.
        Request request = chain.request().newBuilder().header("User-Agent", userAgent).build();
        return chain.proceed(request);
    }
}
