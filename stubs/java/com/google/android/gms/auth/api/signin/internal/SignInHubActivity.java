/*
 * Stand-in for play-services-auth's SignInHubActivity, the screen that shows Google's account
 * picker. No Play services app runs here, so there are no accounts to pick: it ends at once as a
 * user who cancelled.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
