/*
 * Tests the Start.io plugin end to end: each test starts MainActivity through WebPage, posts calls
 * as the web page would, and checks the JSON data each call resolves with, the plugin's log lines,
 * the ad dialog and the banner views. Ad.NO_FILL is static and selects which loads find no fill
 * and with what message, so every test shares it until fillAgain clears it. Cases that depend on
 * time move the app's clock with page.run, because a video ad ends 15 seconds after it is shown.
 */
package com.gallalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd.AdMode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Each test starts the app and calls the plugin through the bridge, as the web page does. */
@RunWith(RobolectricTestRunner.class)
public class StartIoPluginTest {
    /**
     * Counted through logged: the first text marks one SDK initialisation, the second one
     * interstitial preload.
     */
    private static final String INITIALIZED = "Start.io SDK initialized";
    private static final String PRELOADED = "Interstitial Ad preloaded successfully";
    /**
     * Data a rewarded call resolves with when the video runs to its end before the ad is closed.
     */
    private static final String WATCHED = "{\"shown\":true,\"completed\":true,\"status\":\"completed\"}";

    /**
     * Clears the no-fill settings so that they do not carry over into the next test.
     */
    @After
    public void fillAgain() {
        Ad.NO_FILL.clear();
    }

    /**
     * Counts the StartIoPlugin log entries whose message contains the text.
     */
    private static long logged(String text) {
        return ShadowLog.getLogsForTag("StartIoPlugin").stream().filter(log -> log.msg.contains(text)).count();
    }

    // Start and initialize

    @Test
    public void startRegistersThePluginInitialisesTheSdkOnceAndPreloads() throws Exception {
        WebPage page = WebPage.start();
        assertNotNull(page.activity.getBridge().getPlugin("StartIoPlugin"));
        assertEquals(1, logged(INITIALIZED));
        assertEquals(1, logged(PRELOADED));
    }

    @Test
    public void initializeInitialisesOnceAndLoadsOnEveryCall() throws Exception {
        WebPage page = WebPage.start();
        for (String id : new String[] {page.call("initialize", "{}"), page.call("initialize", "{}")}) {
            assertEquals("initialized", page.data(id).getString("status"));
        }
        // Two initialize calls still initialise once, but each call preloads, so there are 3
        // preloads: 1 at start plus 2.
        assertEquals(1, logged(INITIALIZED));
        assertEquals(3, logged(PRELOADED));
    }

    // showInterstitial

    @Test
    public void preloadedInterstitialClosedCompletesAndPreloadsTheNext() throws Exception {
        WebPage page = WebPage.start();
        String id = page.call("showInterstitial", "{}");
        assertTrue(WebPage.adShowing());
        // The call stays open while the ad shows and resolves only when back dismisses it.
        assertNull(page.answer(id));
        page.back();
        assertEquals("{\"completed\":true}", page.data(id).toString());
        // One preload at start, then one after the ad closes.
        assertEquals(2, logged(PRELOADED));
    }

    @Test
    public void interstitialWithNoFillCompletesAndOneNotDisplayedDoesNot() throws Exception {
        // A key with a null message still means no fill; the call completes without showing
        // anything.
        Ad.NO_FILL.put(AdMode.FULLPAGE, null);
        WebPage page = WebPage.start();
        assertEquals("{\"completed\":true}", page.data(page.call("showInterstitial", "{}")).toString());
        assertFalse(WebPage.adShowing());

        Ad.NO_FILL.clear();
        page.call("initialize", "{}");
        // With fill back, a finishing activity makes the ad not display, which answers completed
        // false.
        page.activity.finish();
        assertEquals("{\"completed\":false}", page.data(page.call("showInterstitial", "{}")).toString());
    }

    // showRewarded

    @Test
    public void rewardedWatchedToTheEndCompletes() throws Exception {
        WebPage page = WebPage.start();
        String id = page.call("showRewarded", "{}");
        assertTrue(WebPage.adShowing());
        page.run(15000);
        // The video has ended, but the answer waits until the ad is closed.
        assertNull(page.answer(id));
        page.back();
        assertEquals(WATCHED, page.data(id).toString());
    }

    @Test
    public void rewardedClosedEarlyIsSkipped() throws Exception {
        WebPage page = WebPage.start();
        String id = page.call("showRewarded", "{}");
        page.run(5000);
        // Closing at 5 seconds cancels the pending video end, so the extra 15 seconds bring no
        // completion.
        page.back();
        page.run(15000);
        assertEquals("{\"shown\":true,\"completed\":false,\"status\":\"skipped\"}", page.data(id).toString());
    }

    @Test
    public void rewardedWithNoFillFallsBackToVideoMode() throws Exception {
        // Only the rewarded mode lacks fill, so the video mode shows and plays to the end.
        Ad.NO_FILL.put(AdMode.REWARDED_VIDEO, "no rewarded fill");
        WebPage page = WebPage.start();
        String id = page.call("showRewarded", "{}");
        assertTrue(WebPage.adShowing());
        page.run(15000);
        page.back();
        assertEquals(WATCHED, page.data(id).toString());
    }

    @Test
    public void rewardedUnavailableReportsTheVideoThenTheFirstThenTheDefaultMessage() throws Exception {
        WebPage page = WebPage.start();
        // Each row holds the rewarded message, the video message and the expected errorMsg; the
        // second row has no video message, so the rewarded one is reported.
        String[][] cases = {
            {"no rewarded fill", "no video fill", "no video fill"},
            {"no rewarded fill", null, "no rewarded fill"},
            {null, null, "No Fill / Load Timeout"},
        };
        for (String[] messages : cases) {
            // A null message still puts the key, so that mode finds no fill.
            Ad.NO_FILL.put(AdMode.REWARDED_VIDEO, messages[0]);
            Ad.NO_FILL.put(AdMode.VIDEO, messages[1]);
            JSONObject data = page.data(page.call("showRewarded", "{}"));
            // Removing errorMsg leaves the rest for one string comparison.
            assertEquals(messages[2], data.remove("errorMsg"));
            assertEquals("{\"shown\":false,\"completed\":false,\"status\":\"unavailable\"}", data.toString());
        }
        assertFalse(WebPage.adShowing());
    }

    // showBanner and hideBanner

    private static List<Banner> banners(ViewGroup parent) {
        // Collects the children of the WebView's parent whose first child is a Banner, that is,
        // the banner containers.
        List<Banner> banners = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof Banner) {
                banners.add((Banner) ((ViewGroup) child).getChildAt(0));
            }
        }
        return banners;
    }

    @Test
    public void bannerStandsOnceCentredAtTheBottom70dpAboveTheEdge() throws Exception {
        WebPage page = WebPage.start();
        ViewGroup parent = (ViewGroup) page.webView.getParent();
        page.call("showBanner", "{}");
        // A second showBanner still answers shown but adds no second banner.
        assertEquals("{\"status\":\"shown\"}", page.data(page.call("showBanner", "{}")).toString());
        List<Banner> banners = banners(parent);
        assertEquals(1, banners.size());

        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1080, 1920);
        Banner banner = banners.get(0);
        View container = (View) banner.getParent();
        float density = page.activity.getResources().getDisplayMetrics().density;
        // At density 1 the container's bottom is 1920 - 70 = 1850, and the 320-wide banner's left
        // edge is (1080 - 320) / 2 = 380.
        assertEquals(1920 - (int) (70 * density), container.getBottom());
        assertEquals(1080, container.getWidth());
        assertEquals((1080 - banner.getWidth()) / 2, banner.getLeft());
    }

    @Test
    public void hideBannerRemovesBannerAndContainerAndAnswersHiddenWithNone() throws Exception {
        WebPage page = WebPage.start();
        ViewGroup parent = (ViewGroup) page.webView.getParent();
        int children = parent.getChildCount();
        // Hiding with no banner showing still answers hidden.
        assertEquals("{\"status\":\"hidden\"}", page.data(page.call("hideBanner", "{}")).toString());
        page.call("showBanner", "{}");
        Banner banner = banners(parent).get(0);
        assertEquals("{\"status\":\"hidden\"}", page.data(page.call("hideBanner", "{}")).toString());
        // The parent is back to its count of children from before, so the container is gone too.
        assertEquals(children, parent.getChildCount());
        assertNull(banner.getParent());
    }
}
