// Stand-in for Google Play services' GoogleAuthUtil (sign-in service, not rebuilt): hands
// GoogleAccountCredential a token naming the account and scope; the Drive replacement accepts it.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) {
        return "token:" + accountName + ":" + scope;
    }
}
