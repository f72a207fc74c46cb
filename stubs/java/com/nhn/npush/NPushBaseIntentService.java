package com.nhn.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push library's base service: the app's push service extends it and gets each push Intent that
 * reaches it as a call of onRegistered (ACTION_REGISTRATION from NPushMessaging.register) or onMessage (ACTION_MESSAGE).
 * Nothing here unregisters or fails, so onUnregistered and onError are not called.
 */
public abstract class NPushBaseIntentService extends IntentService {
    /** Answer to a registration: EXTRA_REGISTRATION_ID and EXTRA_PUSH_TYPE. */
    public static final String ACTION_REGISTRATION = "com.nhn.npush.intent.REGISTRATION";
    /** A message: EXTRA_PUSH_TYPE, EXTRA_PAYLOAD and the message's fields as String extras. */
    public static final String ACTION_MESSAGE = "com.nhn.npush.intent.MESSAGE";

    public static final String EXTRA_PUSH_TYPE = "npush.pushType";
    public static final String EXTRA_REGISTRATION_ID = "npush.registrationId";
    public static final String EXTRA_PAYLOAD = "npush.payload";

    public NPushBaseIntentService() {
        super("NPushBaseIntentService");
    }

    /** Runs on the service's worker thread; public so that a caller can hand it an Intent directly. */
    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        int pushType = intent.getIntExtra(EXTRA_PUSH_TYPE, 0);
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID), pushType);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent, intent.getStringExtra(EXTRA_PAYLOAD), pushType);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId, int pushType);

    protected abstract void onUnregistered(Context context, String registrationId, int pushType);

    protected abstract void onError(Context context, String errorId, int pushType);

    protected abstract void onMessage(Context context, Intent intent, String payload, int pushType);
}
