/*
 * OkHttp interceptor that swaps each outgoing URL for the one MACManager.getEncryptUrl returns,
 * keeps the request's method, headers and body, and then continues the chain.
 */
package com.zalvirix.android.base.net;

import com.naver.api.security.client.MACManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HmacRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String url = "";
        try {
            url = MACManager.getEncryptUrl(request.urlString());
        } catch (Exception e) {
            // Any exception is wrapped in an IOException so that the call fails like a network
            // error.
            throw new IOException(e);
        }

        request = request.newBuilder ().url (url).build();

        return chain.proceed(request);
    }
}
