// Stand-in for AdMob's AdView (ad service, not rebuilt): a plain View that logs each ad request
// under the tag "AdView" and fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "loadAd " + adUnitId + " " + adSize);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
