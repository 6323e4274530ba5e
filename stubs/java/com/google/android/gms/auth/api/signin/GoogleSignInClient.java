/* Stand-in for play-services-auth: the client whose sign-in intent opens the account picker. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        // Only the email flag goes in, while the real client passes its whole sign-in
        // configuration.
        return new Intent(activity, SignInHubActivity.class)
                .putExtra("request_email", options.isEmailRequested());
    }
}
