package com.nhn.android.welogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the sign-in library's account screen: shows the signed-in account; "Sign out" answers RESULT_OK (the
 * app then signs out), back answers RESULT_CANCELED.
 */
public class WELoginInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView account = new TextView(this);
        account.setTextSize(18);
        account.setText(WELogin.getDisplayName() + "\n" + WELogin.getUserId() + "@" + WELogin.getDomainName());
        layout.addView(account);

        Button signOut = new Button(this);
        signOut.setText(R.string.welogin_sign_out);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(signOut);

        setContentView(layout);
    }
}
