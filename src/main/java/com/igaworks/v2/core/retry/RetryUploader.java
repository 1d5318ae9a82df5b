/*
 * Sends an UploadRequest until it gets a 2xx response, sleeping between attempts, and reports the
 * outcome through a RetryListener. Retries refresh the request's common.request_datetime before
 * sending. A 404 or 5xx sets CoreManager's SDK state to error and backs off. A 400 also marks the
 * app key invalid and blocks uploads. Any other non-2xx status stops at once, and neither a 400
 * nor any of these calls the listener.
 */
package com.igaworks.v2.core.retry;

import android.util.Log;

import com.igaworks.v2.core.CoreManager;
import com.igaworks.v2.core.util.common.DateUtils;
import com.igaworks.v2.core.util.common.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RetryUploader {
    /**
     * Each entry is multiplied by timeoutMillis to get the wait before the next attempt, e.g.
     * index 4 with the default 10000 gives 34 * 10000 = 340000 ms.
     */
    private static final int[] retryDelays = {1, 1, 5, 8, 34, 55, 13, 21, 89, 144, 233, 1597};
    
    private int timeoutMillis = 10000;
    private int maxRetryTime = retryDelays.length;
    /**
     * May be null; every callback call checks for that first.
     */
    RetryListener listener;

    public RetryUploader(RetryListener listener) {
        this.listener = listener;
    }

    public RetryUploader setTimeout(int timeout) {
        this.timeoutMillis = timeout;
        return this;
    }

    public RetryUploader setMaxRetryTime(int maxRetryTime) {
        // Only 1 to 12 are accepted; anything else keeps the previous value and only logs.
        if (maxRetryTime <= retryDelays.length && maxRetryTime >= 1) {
            this.maxRetryTime = maxRetryTime;
        } else {
            Log.d("Adbrix_QA", "Invalid maxRetryTime");
        }
        return this;
    }

    public void sendWithRetry(UploadRequest request) {
        for (int i = 0; i < retryDelays.length; i++) {
            // With maxRetryTime 3, sends run at i = 0 to 3 (four attempts) and failure is reported
            // at i = 4; with 11 or 12 this never fires and failure comes after the loop.
            if (i > this.maxRetryTime) {
                if (listener != null)
                    listener.onFailure();
                return;
            }
            // The first attempt keeps the original timestamp, and a timestamp is only rewritten
            // when common already has that key.
            if (i > 0) {
                JSONObject object = request.getJson();
                if (object != null) {
                    try {
                        if (object.has("common")) {
                            JSONObject jsonObject = object.getJSONObject("common");
                            if (jsonObject != null && jsonObject.has("request_datetime")) {
                                jsonObject.put("request_datetime", DateUtils.formatDateTime(System.currentTimeMillis()));
                                object.put("common", jsonObject);
                                request.setJson(object);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            HttpClient.Response response = request.send();
            if (200 <= response.statusCode && response.statusCode < 300) {
                if (listener != null)
                    listener.onSuccess(response.body);
                return;
            } else if (response.statusCode == 404 || (response.statusCode >= 500 && response.statusCode < 600)) {
                CoreManager.getInstance();
                CoreManager.sdkState = CoreManager.SdkState.ERROR;
                backOff(i);
                continue;
            } else if (response.statusCode == 400) {
                CoreManager.appKeyInvalid = true;
                CoreManager.uploadBlocked = true;
                CoreManager.getInstance();
                CoreManager.sdkState = CoreManager.SdkState.ERROR;
                LogUtils.log(CoreManager.getInstance().getContext(), "Adbrix_QA", "Warning!! :: Appkey is not valid.", Log.INFO);
            }
            // no retry in these cases
            LogUtils.log(CoreManager.getInstance().getContext(), "Adbrix_QA", "Broken connection to AdBrixRm. Skip retry uploading events", Log.VERBOSE, true);
            return;
        }
        if (listener != null)
            listener.onFailure();
    }

    private void backOff(int i) {
        sleepBeforeRetry(i);
    }

    private void sleepBeforeRetry(int i) {
        try {
            // An interrupt ends the wait early and the loop goes straight on to the next send.
            Thread.sleep(retryDelays[i] * timeoutMillis);
        } catch (InterruptedException e) {
        }
    }

    public interface RetryListener {
        void onSuccess(String response);
        void onFailure();
    }
}
