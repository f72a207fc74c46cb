package com.naver.android.base.worker.http.processor;

import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses an XML body into the model class with Simple XML. Elements the model does not name are
 * skipped (non-strict).
 */
public class SimpleXmlResponseProcessor<T> implements ResponseProcessor<T> {
    private final Class<? extends T> bindingClass;

    public SimpleXmlResponseProcessor(Class<? extends T> bindingClass) {
        this.bindingClass = bindingClass;
    }

    @Override
    public T processResponse(InputStream inputStream) throws Exception {
        return new Persister().read(bindingClass, new InputStreamReader(inputStream, "UTF-8"), false);
    }

    @Override
    public void cancel() {
    }
}
