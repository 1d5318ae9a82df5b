package belvatia.co.jp.bwgext.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import belvatia.co.jp.bwgext.HostExample;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BWGAdsTest {
    private Activity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(HostExample.HostActivity.class).setup().get();
        // Cleared after setup, so only requests the test itself makes are counted.
        ShadowLog.clear();
    }

    @After
    public void destroyAds() {
        // The helpers keep their view between calls, since a second CreateAdView adds nothing.
        // Each test therefore ends by destroying them, so the next test creates its own.
        BWGRectangleAds.CallOnDestroy();
        BWGSmartBannerAds.CallOnDestroy();
    }

    private List<AdView> adViews() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<AdView> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            views.add((AdView) content.getChildAt(i));
        }
        return views;
    }

    private static int adRequests() {
        return ShadowLog.getLogsForTag("AdView").size();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void rectangleAdIsAddedHiddenAndShownWithOffsetMargins() {
        AdSize size = new AdSize(300, 250);
        BWGRectangleAds.CreateAdView("rectangle-unit", activity, size, 1, 2, 3, 4);
        BWGRectangleAds.CreateAdView("rectangle-unit", activity, size, 1, 2, 3, 4);
        assertEquals(1, adViews().size());
        AdView view = adViews().get(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Right after creation the view is centred and invisible, keeps the creation margins as
        // given, and has made one ad request.
        assertEquals("rectangle-unit " + size + " " + Gravity.CENTER + " 1,2,3,4 " + View.INVISIBLE + " 1",
                view.getAdUnitId() + " " + view.getAdSize() + " " + params.gravity + " " + params.leftMargin + ","
                        + params.topMargin + "," + params.rightMargin + "," + params.bottomMargin + " "
                        + view.getVisibility() + " " + adRequests());

        BWGRectangleAds.showRectangleAdBanner(activity, -10, 15);
        // At xhdpi one dp is two pixels. The expected margins are offset x -10 as a right margin
        // of 20 and y 15 as a bottom margin of 30, with the creation margins gone. Showing loads
        // the ad again, hence two requests.
        assertEquals("0,0,20,30 " + View.VISIBLE + " 2", params.leftMargin + "," + params.topMargin + ","
                + params.rightMargin + "," + params.bottomMargin + " " + view.getVisibility() + " " + adRequests());
        BWGRectangleAds.SetVisible(activity, false);
        assertEquals(View.INVISIBLE, view.getVisibility());

        BWGRectangleAds.CallOnDestroy();
        BWGRectangleAds.CreateAdView("rectangle-unit", activity, size, 0, 0, 0, 0);
        // After destroy, CreateAdView makes a new view, but the old one stays in the content
        // frame, hence two children.
        assertEquals(2, adViews().size());
        assertNotSame(view, adViews().get(1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void smartBannerStaysSmartOnAShortScreenAndIsShownAtTheBottom() {
        // At 360x640 dp the full height in points equals the configured size in dp.
        assertEquals(new PointF(360f, 640f), BWGSmartBannerAds.getFullHeightInPoint(activity));
        BWGSmartBannerAds.CreateAdView("banner-unit", activity, AdSize.SMART_BANNER);
        AdView banner = adViews().get(0);
        assertEquals(AdSize.SMART_BANNER, banner.getAdSize());
        // The smart banner sits bottom-centre.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        BWGSmartBannerAds.showRectangleAdBanner(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // One request is made on creation and one on show.
        assertEquals(2, adRequests());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void smartBannerBecomesABannerOnATallNarrowScreen() {
        BWGSmartBannerAds.CreateAdView("banner-unit", activity, AdSize.SMART_BANNER);
        // At 360x800 dp the requested smart banner is replaced with BANNER.
        assertEquals(AdSize.BANNER, adViews().get(0).getAdSize());
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void smartBannerStaysSmartOnATallWideScreen() {
        BWGSmartBannerAds.CreateAdView("banner-unit", activity, AdSize.SMART_BANNER);
        // At 600x960 dp the smart banner is kept.
        assertEquals(AdSize.SMART_BANNER, adViews().get(0).getAdSize());
    }
}
