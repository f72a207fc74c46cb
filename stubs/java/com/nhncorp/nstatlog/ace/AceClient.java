package com.nhncorp.nstatlog.ace;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the statistics library's event client: writes each event to the Android log (tag "Ace") instead of
 * sending it.
 */
public class AceClient {
    private static final String TAG = "Ace";
    private final String appId;
    private long lastEventTime;

    public AceClient(String appId) {
        this.appId = appId;
    }

    public void site(String screenName) {
        write("site", screenName);
    }

    public void event(String screenName, String eventCategory, String eventAction) {
        write("event", screenName, eventCategory, eventAction);
    }

    public void event(String screenName, String eventCategory, String eventAction, String eventValue) {
        write("event", screenName, eventCategory, eventAction, eventValue);
    }

    public void timing(String screenName, String eventCategory, String eventAction, long timingValue) {
        write("timing", screenName, eventCategory, eventAction, timingValue);
    }

    public void campaign(String screenName, String campaignName, String campaignSource, String campaignMedia) {
        write("campaign", screenName, campaignName, campaignSource, campaignMedia);
    }

    public void campaign(String screenName, String campaignName, String campaignSource, String campaignMedia,
            String eventValue) {
        write("campaign", screenName, campaignName, campaignSource, campaignMedia, eventValue);
    }

    public void ecommerce(String screenName, String order) {
        write("ecommerce", screenName, order);
    }

    public void ecommerce(String screenName, String orderId, String productId, String productName, int count,
            long price) {
        write("ecommerce", screenName, orderId, productId, productName, count, price);
    }

    public void ecommerce(String screenName, OrderField... orderFields) {
        write("ecommerce", screenName, Arrays.toString(orderFields));
    }

    public void exception(String screenName, String eventCategory, String eventAction) {
        write("exception", screenName, eventCategory, eventAction);
    }

    public void exception(String screenName, String eventCategory, String eventAction, String eventValue) {
        write("exception", screenName, eventCategory, eventAction, eventValue);
    }

    public void nClick(String screenName, String eventCategory, String eventAction, String eventValue) {
        write("nClick", screenName, eventCategory, eventAction, eventValue);
    }

    public void saveLastEventTime() {
        Log.d(TAG, appId + " last event at " + lastEventTime);
    }

    /**
     * Each event is only written to the Android log, and lastEventTime is just kept in memory,
     * whereas the real client sends events to the statistics server.
     */
    private synchronized void write(String kind, Object... values) {
        lastEventTime = System.currentTimeMillis();
        Log.d(TAG, appId + " " + kind + " " + Arrays.toString(values));
    }
}
