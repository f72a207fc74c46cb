package com.naver.android.base;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.URL;
import java.util.Map;

/**
 * BaseApplication sets the JVM's URL stream handler factory, which Java allows once per JVM, while Robolectric
 * creates a new Application for each test. This listener (surefire's "listener" property) forgets the factory
 * after each test, so that the next Application can set its own. It forgets the JVM's cookie handler too (the
 * sign-in stand-in sets one over the Application's cookie store).
 */
public class UrlStreamHandlerFactoryReset extends RunListener {
    @Override
    public void testFinished(Description description) throws Exception {
        Field factory = URL.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, null);
        Field handlers = URL.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(null)).clear();
        CookieHandler.setDefault(null);
    }
}
