/*
 * An activity that calls finish as soon as it is created, so it shows nothing.
 */
package com.naver.android.ndrive.core;

import android.app.Activity;
import android.os.Bundle;

@SuppressWarnings("squid:S110")
public class FinishActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
