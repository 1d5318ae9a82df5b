// Stand-in for the AdBrix SDK's LogUtils (ad-attribution service, not served): writes to the
// Android log at the priority given.
package com.igaworks.v2.core.util.common;

import android.content.Context;
import android.util.Log;

public class LogUtils {
    public static void log(Context context, String tag, String message, int priority) {
        Log.println(priority, tag, message);
    }

    public static void log(Context context, String tag, String message, int priority, boolean always) {
        log(context, tag, message, priority);
    }
}
