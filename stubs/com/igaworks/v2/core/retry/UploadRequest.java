// Stand-in for the AdBrix SDK's UploadRequest (ad-attribution service, not served): a JSON body and
// the URL it is POSTed to.
package com.igaworks.v2.core.retry;

import org.json.JSONObject;

public class UploadRequest {
    private final String url;
    private JSONObject json;

    public UploadRequest(String url, JSONObject json) {
        this.url = url;
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public HttpClient.Response send() {
        return HttpClient.post(url, json.toString());
    }
}
