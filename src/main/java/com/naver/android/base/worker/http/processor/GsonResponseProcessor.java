/*
 * Reads the response body as UTF-8 JSON and binds it to bindingClass, with a new Gson instance on
 * each call.
 */
package com.naver.android.base.worker.http.processor;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses a JSON body into the model class with Gson.
 */
public class GsonResponseProcessor<T> implements ResponseProcessor<T> {
    private final Class<T> bindingClass;

    public GsonResponseProcessor(Class<T> bindingClass) {
        this.bindingClass = bindingClass;
    }

    @Override
    public T processResponse(InputStream inputStream) throws Exception {
        return new Gson().fromJson(new InputStreamReader(inputStream, "UTF-8"), bindingClass);
    }

    /**
     * Nothing to stop: parsing runs to its end once started.
     */
    @Override
    public void cancel() {
    }
}
