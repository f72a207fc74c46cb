/*
 * Retrofit client base for the photo-album API. It points at UrlConstants.getPhotoDomain() and,
 * through overridden hooks, gives ApiClient the app user agent, an HmacRequestInterceptor and a
 * cookie handler proxy. Subclasses such as PhotoAlbumNPhotoApiClient make their calls through the
 * api interface it builds.
 */
package com.naver.android.ndrive.api;

import android.content.Context;

import com.naver.android.base.utils.NaverUtils;
import com.naver.android.ndrive.constants.NDriveConstants;
import com.naver.android.ndrive.constants.UrlConstants;
import com.squareup.okhttp.Interceptor;
import com.zalvirix.android.base.net.ApiClient;
import com.zalvirix.android.base.net.HmacRequestInterceptor;
import com.zalvirix.android.base.net.WebkitCookietHandlerProxy;

import java.net.CookieHandler;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.Converter;

/**
 * nphoto.json 형태의 base url을 사용하는 api
 */
public class NPhotoApiClient<T> extends ApiClient<T> {

    private static final String TAG = NPhotoApiClient.class.getSimpleName();

    private Context context;

    public NPhotoApiClient(Class<T> api, Context context) {
        super(api);
        this.context = context;

        setBaseUrl(UrlConstants.getPhotoDomain());
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder(String baseUrl) {
        RestAdapter.Builder builder = super.createRestAdapterBuilder(baseUrl);
        // Every request gets a fixed API-Agent value and a form-urlencoded Content-Type, GET
        // requests included.
        builder.setRequestInterceptor(new RequestInterceptor() {

            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("API-Agent", "NDrive_PhotoAlbum 1.1.0");
                request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            }
        });
        return builder;
    }

    /**
     * The base URL is applied again after the converter is replaced, so the client still targets
     * the photo domain.
     */
    public void changeConvert(Converter converter) {
        setConverter(converter);
        setBaseUrl(UrlConstants.getPhotoDomain());
    }

    @Override
    protected String getUserAgent() {
        return NaverUtils.getUserAgent(context, NDriveConstants.getAppName());
    }

    @Override
    protected Interceptor getCustomInterceptor() {
        return new HmacRequestInterceptor();
    }

    @Override
    protected CookieHandler getCookieHandler() {
        // A new proxy instance is created on each call.
        return new WebkitCookietHandlerProxy();
    }

}
