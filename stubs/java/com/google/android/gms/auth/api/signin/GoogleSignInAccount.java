/* Stand-in for play-services-auth: the Google account a sign-in returns. */
package com.google.android.gms.auth.api.signin;

/**
 * Only email and display name are kept here.
 */
public class GoogleSignInAccount {

    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
