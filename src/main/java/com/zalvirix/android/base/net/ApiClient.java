package com.zalvirix.android.base.net;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.Converter;

/**
 * @param <T> the generic type
 */
public abstract class ApiClient<T> {
    private static final String TAG = ApiClient.class.getSimpleName();

    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;

    private final Class<T> apiClass;

    protected T api;
    private Converter converter = null;

    RestAdapter.Builder builder = null;

    /**
     * Instantiates a new Api client.
     *
     * @param restApiClass the rest api class
     */
    public ApiClient(Class<T> restApiClass) {
        apiClass = restApiClass;
    }

    /**
     * Sets base url.
     *
     * @param baseUrl the base url
     */
    public void setBaseUrl(String baseUrl) {
        // Each call builds a new adapter and replaces api. References to the previous api object
        // keep using the old adapter.
        api = createRestAdapterBuilder(baseUrl).build().create(apiClass);
    }

    /**
     * Create rest adapter builder RestAdapter.Builder.
     *
     * @param baseUrl the base url
     * @return the rest adapter builder
     */
    protected RestAdapter.Builder createRestAdapterBuilder(String baseUrl) {
        // The builder is created once and reused. Client and log level therefore come
        // from the first call only. Endpoint, executors,
        // converter and error handler are applied again on every call.
        if (builder == null) {
            builder = new RestAdapter.Builder()
                    .setClient(createClient())
                    .setLogLevel(getLogLevel());
        }
        builder.setEndpoint(baseUrl);

        // The callback executor is only set together with a custom HTTP executor. When
        // getHttpExecutor returns null, Retrofit's default executors apply and getCallbackExecutor
        // is not used.
        Executor httpExecutor = getHttpExecutor();
        if (httpExecutor != null) {
            builder.setExecutors(httpExecutor, getCallbackExecutor());
        }

        Converter converter = getConverter();
        if (converter != null) {
            builder.setConverter(getConverter());
        }

        ErrorHandler errorHandler = getErrorHandler();
        if (errorHandler != null) {
            builder.setErrorHandler(getErrorHandler());
        }

        return builder;
    }

    /**
     * Create http client Client.
     * Override this method to customize the http client.
     *
     * @return the retrofit client
     */
    protected Client createClient() {
        OkHttpClient client = new OkHttpClient();
        // Both timeouts are 10000 ms, i.e. 10 seconds to connect and 10 seconds per read.
        client.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        client.setReadTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);

        String userAgent = getUserAgent();
        // Interceptors run in the order they are added, so the user-agent interceptor runs before
        // the custom one. An empty or null user agent adds no interceptor.
        if(StringUtils.isNotEmpty(userAgent)) {
            client.interceptors().add(new UserAgentRequestInterceptor(userAgent));;
        }

        Interceptor customInterceptor = getCustomInterceptor();
        if(customInterceptor != null) {
            client.interceptors().add(customInterceptor);
        }

        // With no handler, OkHttp's own cookie handling applies.
        CookieHandler cookieHandler = getCookieHandler();
        if (cookieHandler != null) {
            client.setCookieHandler(cookieHandler);
        }

        return new OkClient(client);
    }

    /**
     * Gets user agent.
     *
     * @return the user agent
     */
    protected String getUserAgent() {
        return null;
    }

    /**
     * Gets log level.
     *
     * @return the log level
     */
    protected RestAdapter.LogLevel getLogLevel() {
        return (NLog.shouldPrintLog()) ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
    }

    /**
     * Gets custom interceptor.
     *
     * @return the custom interceptor
     */
    protected Interceptor getCustomInterceptor() {
        return null;
    }

    /**
     * Gets http executor.
     *
     * @return the http executor
     */
    protected Executor getHttpExecutor() {
        return null;
    }

    /**
     * Gets callback executor.
     *
     * @return the callback executor
     */
    protected Executor getCallbackExecutor() {
        return new MainThreadExecutor();
    }

    /**
     * Gets converter.
     * Default converter is null. If you do not use a converter, it'll be use default converter.
     *
     * @return the converter
     */
    protected Converter getConverter() {
        return converter;
    }

    /**
     * Sets converter.
     *
     * @param converter the converter
     */
    public void setConverter(Converter converter) {
        this.converter = converter;
    }

    /**
     * Gets error handler.
     *
     * @return the error handler
     */
    protected ErrorHandler getErrorHandler() {
        return null;
    }

    /**
     * Gets cookie handler.
     *
     * @return the cookie handler
     */
    protected CookieHandler getCookieHandler() {
        return null;
    }

}
