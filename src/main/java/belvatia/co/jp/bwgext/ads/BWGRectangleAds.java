/*
 * Manages a single rectangle AdView through static methods that share one field. CreateAdView
 * builds the view on the UI thread, adds it hidden over the activity's content and starts a load.
 * showRectangleAdBanner turns signed dp offsets into margins, makes the view visible and loads a
 * fresh ad. The CallOn* methods pass host lifecycle events to the view. CallOnDestroy clears the
 * field so a later CreateAdView can build a new one.
 */
package belvatia.co.jp.bwgext.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BWGRectangleAds {
    /**
     * This is the only instance. It is null before creation and after CallOnDestroy, and every
     * method checks for null before using it.
     */
    private static AdView rectangleThis = null;

    public BWGRectangleAds() {
    }
    public static void CallOnPause() {
        if (rectangleThis != null) {
            rectangleThis.pause();
        }
    }
    public static void CallOnResume() {
        if (rectangleThis != null) {
            rectangleThis.resume();
        }
    }
    public static void CallOnDestroy() {
        if (rectangleThis != null) {
            rectangleThis.destroy();
            // Clearing the field here is what lets CreateAdView build a new view afterwards.
            rectangleThis = null;
        }
    }

    /**
     * Must run on the UI thread. Each call builds a new request and reloads the ad that is already
     * shown.
     */
    private static void loadAdInUIThread()
    {
        if ( rectangleThis == null ) {
            return;
        }
        AdRequest adrequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("17A66C7B653B6E15AEE2273216BB55F8")
                .addTestDevice("5156C90C6869168B3E5A9E0BF4967B89").build();
        rectangleThis.loadAd(adrequest);
    }

    public static void showRectangleAdBanner(final Activity activity, final int offsetXinDP, final int offsetYinDP )
    {
        // Returns at once if CreateAdView has not run yet. The check is repeated inside the
        // runnable because the view may be destroyed before the runnable runs.
        if ( rectangleThis == null )
        {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( rectangleThis == null ) {
                    return;
                }
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // The sign of each offset picks the margin. Positive X becomes left and negative X
                // becomes right; negative Y becomes top and positive Y becomes bottom. For
                // example, X = -10 dp at density 2.0 gives left 0 and right 20 px.
                int leftInPix = (int)((offsetXinDP > 0 ? offsetXinDP : 0 ) * metrics.density);
                int rightInPix = (int)((offsetXinDP < 0 ? -offsetXinDP : 0 )* metrics.density);
                int topInPix = (int)((offsetYinDP < 0 ? -offsetYinDP : 0 ) * metrics.density);
                int bottomInPix = (int)((offsetYinDP > 0 ? offsetYinDP : 0 ) * metrics.density);
                // The cast holds because CreateAdView attached the view with
                // FrameLayout.LayoutParams, which extend MarginLayoutParams.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)rectangleThis.getLayoutParams();
                if (params == null) {
                    return;
                }
                params.setMargins(leftInPix, topInPix, rightInPix, bottomInPix);

                setVisibleInUIThread(true);
                loadAdInUIThread();
            }
        });
    }

    /**
     * The margins here are used as raw pixels, unlike the dp offsets in showRectangleAdBanner.
     */
    public static void CreateAdView(final String AdUnitId, final Activity ctx, final AdSize adSize, int marginLeft, int marginTop, int marginRight, int marginBottom)
    {
        if ( rectangleThis != null ) {
            return;
        }
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If another posted call created the view in the meantime, this call only reloads
                // it.
                if ( rectangleThis != null ) {
                    loadAdInUIThread();
                    return;
                }
                rectangleThis = new AdView(ctx);
                rectangleThis.setBackgroundColor(Color.TRANSPARENT);
                rectangleThis.setAdUnitId(AdUnitId);
                rectangleThis.setAdSize(adSize);
                // Centres the ad both ways inside the activity's content frame.
                FrameLayout.LayoutParams rParam = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                rParam.setMargins(marginLeft,marginTop,marginRight,marginBottom);

                ctx.addContentView(rectangleThis, rParam);
                // The view starts hidden until showRectangleAdBanner or SetVisible runs, but its
                // ad still loads.
                setVisibleInUIThread(false);
                loadAdInUIThread();
            }
        });
    }
    private static void setVisibleInUIThread(final boolean visible) {
        if ( rectangleThis == null )
        {
            return;
        }
        // INVISIBLE, not GONE, so the view keeps its place in the layout while it is hidden.
        rectangleThis.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
    }
    /**
     * Does nothing before the view exists. Otherwise the change is posted to the UI thread,
     * because views may only be changed there.
     */
    public static void SetVisible(final Activity activity, final boolean visible)
    {
        if ( rectangleThis == null )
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
