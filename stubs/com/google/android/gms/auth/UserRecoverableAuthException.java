// Stand-in for Google Play services' UserRecoverableAuthException (sign-in service, not rebuilt), which
// GoogleAccountCredential catches; the GoogleAuthUtil stand-in never throws it.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
}
