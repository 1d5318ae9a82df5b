// Stand-in for Google Sign-In's GoogleSignIn (sign-in service, not rebuilt): the account named in a
// chooser's result becomes the last signed-in one.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    /**
     * The activity and options are ignored, and each call gives a new client whose only sign-in
     * route is the system account chooser.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Reads only the account-name extra from the chooser's result, unlike Google Sign-In,
        // which reads a sign-in result from the intent. A missing name fails with a plain
        // Exception rather than an ApiException.
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new Exception("No account was chosen"));
        }
        lastSignedIn = new GoogleSignInAccount(name);
        return Tasks.forResult(lastSignedIn);
    }
}
