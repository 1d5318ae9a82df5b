// Stand-in for the AdBrix SDK's CoreManager (ad-attribution service, not served): the SDK state
// that RetryUploader sets.
package com.igaworks.v2.core;

import android.content.Context;

public class CoreManager {
    public enum SdkState { ERROR }

    public static SdkState sdkState;
    public static boolean appKeyInvalid;
    public static boolean uploadBlocked;
    private static final CoreManager instance = new CoreManager();
    private Context context;

    public static CoreManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
