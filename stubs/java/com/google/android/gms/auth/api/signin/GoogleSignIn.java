/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth). Google's account picker
 * needs the Play services app, which can't be had here: the sign-in intent opens the stand-in
 * SignInHubActivity, which answers as a user who cancelled. A run hands in an account by returning
 * RESULT_OK to the caller with the extras "email" and "display_name"; getSignedInAccountFromIntent
 * reads them, and anything else is the cancel status (12501).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null)
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("display_name")));
    }
}
