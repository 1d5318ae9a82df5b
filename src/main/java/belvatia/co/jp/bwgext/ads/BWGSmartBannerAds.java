/*
 * Manages a single bottom-centred banner AdView through static methods that share one field.
 * CreateAdView measures the screen in dp and, on tall narrow screens, swaps a smart banner for a
 * standard one. It then builds the view on the UI thread, adds it hidden and loads an ad.
 * showRectangleAdBanner makes the view visible and reloads. The CallOn* methods forward lifecycle
 * events, and CallOnDestroy clears the field so the view can be created again.
 */
package belvatia.co.jp.bwgext.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BWGSmartBannerAds {
    /**
     * This is the only instance. It is null before creation and after CallOnDestroy.
     */
    private static AdView bannerThis = null;

    public BWGSmartBannerAds() {
    }
    public static void CallOnPause() {
        if (bannerThis != null) {
            bannerThis.pause();
        }
    }
    public static void CallOnResume() {
        if (bannerThis != null) {
            bannerThis.resume();
        }
    }
    public static void CallOnDestroy() {
        if (bannerThis != null) {
            bannerThis.destroy();
            // Clearing the field is what lets a later CreateAdView build a new banner.
            bannerThis = null;
        }
    }

    /**
     * Must run on the UI thread. Each call sends a new request for the current view.
     */
    private static void loadAdInUIThread()
    {
        if ( bannerThis == null ) {
            return;
        }
        AdRequest adrequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("17A66C7B653B6E15AEE2273216BB55F8")
                .addTestDevice("5156C90C6869168B3E5A9E0BF4967B89").build();
        bannerThis.loadAd(adrequest);
    }

    /**
     * Unlike the rectangle version, this takes no offsets. It only shows the banner and reloads
     * it.
     */
    public static void showRectangleAdBanner(final Activity activity)
    {
        if ( bannerThis == null )
        {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( bannerThis == null ) {
                    return;
                }
                setVisibleInUIThread(true);
                loadAdInUIThread();
            }
        });
    }
    /**
     * Returns both screen dimensions in dp (pixels divided by density): x is the width and y is
     * the height. For example, 1080x2340 px at density 3.0 gives 360x780.
     */
    public static PointF getFullHeightInPoint(Activity ctx)
    {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        float heightinPoint = metrics.heightPixels / metrics.density;
        float widthinPoint = metrics.widthPixels / metrics.density;
        return new PointF(widthinPoint, heightinPoint);
    }

    public static void CreateAdView(final String AdUnitId, final Activity ctx, AdSize adSize)
    {
        if ( bannerThis != null ) {
            return;
        }
        PointF pt = getFullHeightInPoint(ctx);
        // Worked example for 360x780 dp: 780 > 720 and 780/360 ≈ 2.17 > 1.61, so SMART_BANNER
        // becomes BANNER. The test uses identity against the SMART_BANNER constant, so other sizes
        // pass through unchanged.
        AdSize bannerSize = adSize;
        // On tall screens the smart banner is replaced by a standard banner
        if ( pt.y > 720.0f && adSize == AdSize.SMART_BANNER  && (pt.y/pt.x) > 1.61f) {
            bannerSize = AdSize.BANNER;
        }
        final AdSize adFinalSize = bannerSize;
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a racing call has already created the banner, this call only reloads it.
                if ( bannerThis != null ) {
                    loadAdInUIThread();
                    return;
                }
                bannerThis = new AdView(ctx);
                bannerThis.setBackgroundColor(Color.TRANSPARENT);
                bannerThis.setAdUnitId(AdUnitId);
                bannerThis.setAdSize(adFinalSize);
                // Anchors the banner at the bottom centre of the content frame, with no margins.
                FrameLayout.LayoutParams rParam = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM);
                ctx.addContentView(bannerThis, rParam);
                // The banner stays hidden until it is shown, though it is still loaded.
                setVisibleInUIThread(false);
                loadAdInUIThread();
            }
        });
    }
    private static void setVisibleInUIThread(final boolean visible) {
        if ( bannerThis == null )
        {
            return;
        }
        // INVISIBLE keeps the banner's layout space while it is hidden.
        bannerThis.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
    }
    /**
     * Does nothing when no banner exists. Otherwise the change is posted to the UI thread.
     */
    public static void SetVisible(final Activity activity, final boolean visible)
    {
        if ( bannerThis == null )
        {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibleInUIThread(visible);
            }
        });
    }
}
