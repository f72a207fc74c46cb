/*
 * Forwards analytics calls for screen views, events, timings, campaigns, commerce orders,
 * exceptions and clicks to the Ace client through static helpers. Every method first checks that
 * Ace.client() returns an instance, so calls made before the client exists are dropped. Each
 * forwarded call sits in a catch of Exception that logs a warning with all arguments, so a
 * tracking exception is not passed back to the caller. The class keeps no state of its own, and
 * its methods may be called in any order.
 */
package com.naver.android.stats.ace;

import com.naver.android.base.log.NLog;
import com.nhncorp.nstatlog.ace.Ace;
import com.nhncorp.nstatlog.ace.OrderField;

public class AceHelper {
    private static final String TAG = AceHelper.class.getSimpleName();

    /**
     * Records a view of screenName, the same screen label that every other method takes as its
     * first argument.
     */
    public static void site(String screenName) {
        // The client is fetched again inside the try, so if it became null after this check, the
        // resulting NullPointerException is caught and logged rather than thrown.
        if (Ace.client() != null) {
            try {
                Ace.client().site(screenName);
            } catch (Exception e) {
                NLog.w(TAG, e, "site() screenName=%s", screenName);
            }
        }
    }

    /**
     * Overload without a value; the four-argument form below also passes eventValue.
     */
    public static void event(String screenName, String eventCategory, String eventAction) {
        if (Ace.client() != null) {
            try {
                Ace.client().event(screenName, eventCategory, eventAction);
            } catch (Exception e) {
                NLog.w(TAG, e, "event() screenName=%s, eventCategory=%s, eventAction=%s", screenName, eventCategory, eventAction);
            }
        }
    }

    public static void event(String screenName, String eventCategory, String eventAction, String eventValue) {
        if (Ace.client() != null) {
            try {
                Ace.client().event(screenName, eventCategory, eventAction, eventValue);
            } catch (Exception e) {
                NLog.w(TAG, e, "event() screenName=%s, eventCategory=%s, eventAction=%s, eventValue=%s", screenName, eventCategory, eventAction, eventValue);
            }
        }
    }

    public static void timing(String screenName, String eventCategory, String eventAction, long timingValue) {
        // Values above 60000 are dropped without any log, e.g. 60000 is sent but 60001 is not;
        // negative values pass this check and are forwarded.
        if (Ace.client() != null && timingValue <= 60000) {
            try {
                Ace.client().timing(screenName, eventCategory, eventAction, timingValue);
            } catch (Exception e) {
                NLog.w(TAG, e, "timing() screenName=%s, eventCategory=%s, eventAction=%s, timingValue=%s", screenName, eventCategory, eventAction, timingValue);
            }
        }
    }

    /**
     * InstallTrackingReceiver calls this with a null media argument, which is forwarded as is.
     */
    public static void campaign(String screenName, String campaignName, String campaignSource, String campaignMedia) {
        if (Ace.client() != null) {
            try {
                Ace.client().campaign(screenName, campaignName, campaignSource, campaignMedia);
            } catch (Exception e) {
                NLog.w(TAG, e, "campaign() screenName=%s, campaignName=%s, campaignSource=%s, campaignMedia=%s", screenName, campaignName, campaignSource, campaignMedia);
            }
        }
    }

    public static void campaign(String screenName, String campaignName, String campaignSource, String campaignMedia, String eventValue) {
        if (Ace.client() != null) {
            try {
                Ace.client().campaign(screenName, campaignName, campaignSource, campaignMedia, eventValue);
            } catch (Exception e) {
                NLog.w(TAG, e, "campaign() screenName=%s, campaignName=%s, campaignSource=%s, campaignMedia=%s, eventValue=%s", screenName, campaignName, campaignSource, campaignMedia, eventValue);
            }
        }
    }

    /**
     * The three ecommerce overloads differ only in how the order is described: as one string, as
     * separate id, product, count and price fields, or as OrderField varargs; each is forwarded
     * unchanged.
     */
    public static void ecommerce(String screenName, String order) {
        if (Ace.client() != null) {
            try {
                Ace.client().ecommerce(screenName, order);
            } catch (Exception e) {
                NLog.w(TAG, e, "ecommerce() screenName=%s, order=%s", screenName, order);
            }
        }
    }

    public static void ecommerce(String screenName, String orderId, String productId, String productName, int count, long price) {
        if (Ace.client() != null) {
            try {
                Ace.client().ecommerce(screenName, orderId, productId, productName, count, price);
            } catch (Exception e) {
                NLog.w(TAG, e, "ecommerce() screenName=%s, orderId=%s, productId=%s, productName=%s, count=%s, price=%s", screenName, orderId, productId, productName, count, price);
            }
        }
    }

    public static void ecommerce(String screenName, OrderField... orderFields) {
        if (Ace.client() != null) {
            try {
                Ace.client().ecommerce(screenName, orderFields);
            } catch (Exception e) {
                NLog.w(TAG, e, "ecommerce() screenName=%s, orderFields=%s", screenName, orderFields);
            }
        }
    }

    /**
     * Only records the exception as an analytics event; nothing is rethrown or otherwise handled
     * here.
     */
    public static void exception(String screenName, String eventCategory, String eventAction) {
        if (Ace.client() != null) {
            try {
                Ace.client().exception(screenName, eventCategory, eventAction);
            } catch (Exception e) {
                NLog.w(TAG, e, "exception() screenName=%s, eventCategory=%s, eventAction=%s", screenName, eventCategory, eventAction);
            }
        }
    }

    public static void exception(String screenName, String eventCategory, String eventAction, String eventValue) {
        if (Ace.client() != null) {
            try {
                Ace.client().exception(screenName, eventCategory, eventAction, eventValue);
            } catch (Exception e) {
                NLog.w(TAG, e, "exception() screenName=%s, eventCategory=%s, eventAction=%s, eventValue=%s", screenName, eventCategory, eventAction, eventValue);
            }
        }
    }

    public static void nClick(String screenName, String eventCategory, String eventAction, String eventValue) {
        if (Ace.client() != null) {
            // Unlike the other helpers, clicks are also logged at debug level before sending, but
            // only when the client exists.
            NLog.d(TAG, "nClick() screenName=%s, eventCategory=%s, eventAction=%s, eventValue=%s", screenName, eventCategory, eventAction, eventValue);
            try {
                Ace.client().nClick(screenName, eventCategory, eventAction, eventValue);
            } catch (Exception e) {
                NLog.w(TAG, e, "nClick() screenName=%s, eventCategory=%s, eventAction=%s, eventValue=%s", screenName, eventCategory, eventAction, eventValue);
            }
        }
    }

    /**
     * Asks the client to persist the time of its last event, with the same null check and catch as
     * the others.
     */
    public static void saveLastEventTime() {
        if (Ace.client() != null) {
            try {
                Ace.client().saveLastEventTime();
            } catch (Exception e) {
                NLog.w(TAG, e, "saveLastEventTime()");
            }
        }
    }

}
