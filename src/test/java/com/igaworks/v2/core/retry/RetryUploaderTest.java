/*
 * Checks how RetryUploader reacts to HTTP statuses from a local endpoint built by
 * HostExample.serve. Each request body and each listener call is recorded. The tests read both
 * lists straight after upload, relying on sendWithRetry having finished by then. 404 and 500 are
 * retried, 400 stops at once and sets CoreManager's flags, and a steady 503 ends in one failure.
 */
package com.igaworks.v2.core.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import belvatia.co.jp.bwgext.HostExample;

import com.igaworks.v2.core.CoreManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetryUploaderTest {
    private final List<String> received = new ArrayList<>();
    private final List<String> outcome = new ArrayList<>();
    private HttpServer endpoint;

    @After
    public void stopEndpoint() {
        endpoint.stop(0);
    }

    /**
     * maxRetryTime caps the retries after the first attempt: with 2 and a steady 503 the endpoint
     * gets three requests.
     */
    private void upload(int maxRetryTime, int... statuses) throws Exception {
        endpoint = HostExample.serve(received, statuses);
        JSONObject json = new JSONObject().put("common", new JSONObject().put("request_datetime", "2000-01-01"));
        new RetryUploader(new RetryUploader.RetryListener() {
            @Override
            public void onSuccess(String response) {
                outcome.add(response);
            }

            @Override
            public void onFailure() {
                outcome.add("failure");
            }
        }).setTimeout(1).setMaxRetryTime(maxRetryTime)
                .sendWithRetry(new UploadRequest("http://127.0.0.1:" + endpoint.getAddress().getPort() + "/", json));
    }

    @Test
    public void successOnTheFirstTry() throws Exception {
        upload(12, 200);
        assertEquals(List.of("reply 1"), outcome);
        assertEquals(1, received.size());
    }

    @Test
    public void notFoundIsRetriedWithAFreshRequestTime() throws Exception {
        upload(12, 404, 200);
        assertEquals(List.of("reply 2"), outcome);
        // The retry resends the body with request_datetime replaced, so only the first request
        // carries the fixed value.
        assertEquals("2000-01-01", new JSONObject(received.get(0)).getJSONObject("common").getString("request_datetime"));
        assertNotEquals("2000-01-01", new JSONObject(received.get(1)).getJSONObject("common").getString("request_datetime"));
    }

    @Test
    public void badRequestMarksTheAppKeyInvalidWithoutRetry() throws Exception {
        // The flag is static, so it is reset first in case an earlier test left it set.
        CoreManager.appKeyInvalid = false;
        upload(12, 400);
        assertTrue(CoreManager.appKeyInvalid && CoreManager.uploadBlocked);
        assertEquals(1, received.size());
        // A 400 calls neither listener method.
        assertEquals(List.of(), outcome);
    }

    @Test
    public void serverErrorsAreRetriedUntilTheTriesRunOut() throws Exception {
        upload(2, 503);
        assertEquals(3, received.size());
        assertEquals(List.of("failure"), outcome);
    }

    @Test
    public void internalServerErrorIsRetried() throws Exception {
        upload(12, 500, 200);
        assertEquals(List.of("reply 2"), outcome);
    }
}
