package com.nhn.android.welogin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the sign-in library's login screen: signs the one account in and answers RESULT_OK at once.
 */
public class WELoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WELogin.signIn();
        setResult(RESULT_OK);
        finish();
    }
}
