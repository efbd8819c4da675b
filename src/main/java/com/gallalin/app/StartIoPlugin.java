/*
 * Lets the Capacitor web layer show Start.io interstitial, rewarded-video and banner ads, and
 * reports each outcome back as a JSObject. Each plugin method, and load(), posts its work to the
 * UI thread with runOnUiThread. load() initializes the SDK once and preloads an interstitial, so a
 * later showInterstitial can display at once. The single interstitial instance is reused and
 * reloaded after each show, while every rewarded request builds fresh StartAppAd instances and
 * tries REWARDED_VIDEO mode and then VIDEO mode. Interstitial and rewarded paths report failures
 * by resolving with flags rather than rejecting. The banner and its wrapper layout live in two
 * fields that showBanner replaces and hideBannerInternal clears.
 */
package com.gallalin.app;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

@CapacitorPlugin(name = "StartIoPlugin")
public class StartIoPlugin extends Plugin {
    private static final String TAG = "StartIoPlugin";
    /**
     * Passed to StartAppSDK.init and echoed in the initialization log line.
     */
    private static final String APP_ID = "YOUR_STARTIO_APP_ID";

    /**
     * Created lazily by preloadInterstitial or showInterstitial, then kept and reloaded after
     * every display, so at most one interstitial instance exists.
     */
    private StartAppAd interstitialAd;
    private StartAppAd rewardedVideoAd;
    /**
     * Non-null only while a banner is attached; hideBannerInternal nulls it together with the
     * container below.
     */
    private Banner bannerView;
    private FrameLayout bannerLayoutContainer;

    /**
     * Guards StartAppSDK.init so that load() followed by initialize() does not initialize twice;
     * it is only read and written inside UI-thread tasks.
     */
    private boolean isInitialized = false;
    private boolean isRewardedCompleted = false;

    /**
     * Capacitor calls this when the plugin is loaded, so the SDK starts and an interstitial begins
     * loading before web code asks for one.
     */
    @Override
    public void load() {
        super.load();
        getActivity().runOnUiThread(() -> {
            initSdkAndPreload();
        });
    }

    /**
     * Initializes at most once but preloads an interstitial on every call, so each initialize()
     * call also starts a new FULLPAGE load. Exceptions are logged and swallowed.
     */
    private void initSdkAndPreload() {
        try {
            if (!isInitialized) {
                StartAppSDK.init(getContext(), APP_ID, false);
                StartAppSDK.enableReturnAds(false);
                StartAppSDK.setTestAdsEnabled(false);
                // Set only after all three SDK calls return, so if any of them throws the flag
                // stays false and the next call retries initialization.
                isInitialized = true;
                Log.d(TAG, "Start.io SDK initialized with App ID: " + APP_ID + " (Live Fullpage Interstitial Ads)");
            }
            // Preload initial ads
            preloadInterstitial();
        } catch (Exception e) {
            Log.e(TAG, "Error initializing Start.io SDK: " + e.getMessage(), e);
        }
    }

    /**
     * Always resolves with status "initialized", even when initialization threw, because
     * initSdkAndPreload catches and only logs the exception.
     */
    @PluginMethod
    public void initialize(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            initSdkAndPreload();
            JSObject ret = new JSObject();
            ret.put("status", "initialized");
            call.resolve(ret);
        });
    }

    /**
     * The load listener only logs; a failed load is not retried here, and the next attempt comes
     * from showInterstitial or the next display cycle.
     */
    private void preloadInterstitial() {
        try {
            if (interstitialAd == null) {
                interstitialAd = new StartAppAd(getContext());
            }
            interstitialAd.loadAd(StartAppAd.AdMode.FULLPAGE, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    Log.d(TAG, "Start.io Fullpage Interstitial Ad preloaded successfully");
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    Log.w(TAG, "Start.io Fullpage Interstitial Ad failed to load: " + (ad != null ? ad.getErrorMessage() : "no fill"));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error preloading Interstitial Ad: " + e.getMessage());
        }
    }

    private void preloadRewarded() {
        // Intentionally empty: rewarded ads are loaded on demand in showRewarded
    }

    /**
     * Shows the preloaded ad if isReady() is true; otherwise starts an on-demand FULLPAGE load and
     * shows it from the load callback. Every failure before display resolves with completed true.
     */
    @PluginMethod
    public void showInterstitial(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            try {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    displayInterstitialNow(call);
                } else {
                    Log.d(TAG, "Interstitial ad not ready, loading on demand FULLPAGE...");
                    if (interstitialAd == null) {
                        interstitialAd = new StartAppAd(getContext());
                    }
                    interstitialAd.loadAd(StartAppAd.AdMode.FULLPAGE, new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {
                            // The call is resolved later by displayInterstitialNow's display
                            // listener, not here.
                            displayInterstitialNow(call);
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad ad) {
                            Log.w(TAG, "On-demand Fullpage Interstitial load failed");
                            JSObject ret = new JSObject();
                            ret.put("completed", true);
                            call.resolve(ret);
                            // Starts another load on the shared instance, so the next
                            // showInterstitial has a chance to find an ad ready.
                            preloadInterstitial();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception showing Interstitial Ad", e);
                JSObject ret = new JSObject();
                ret.put("completed", true);
                call.resolve(ret);
                preloadInterstitial();
            }
        });
    }

    /**
     * Requires interstitialAd to be non-null, which both callers ensure. A closed ad resolves
     * completed true and an ad that was not shown resolves completed false; both then preload the
     * next one. A thrown exception resolves completed false without preloading.
     */
    private void displayInterstitialNow(PluginCall call) {
        try {
            interstitialAd.showAd(new AdDisplayListener() {
                @Override
                public void adDisplayed(Ad ad) {
                    Log.d(TAG, "Start.io Interstitial Ad Displayed");
                }

                @Override
                public void adHidden(Ad ad) {
                    Log.d(TAG, "Start.io Interstitial Ad Closed");
                    JSObject ret = new JSObject();
                    ret.put("completed", true);
                    call.resolve(ret);
                    preloadInterstitial(); // preload next one
                }

                @Override
                public void adClicked(Ad ad) {
                    Log.d(TAG, "Start.io Interstitial Ad Clicked");
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    Log.w(TAG, "Start.io Interstitial Ad Not Displayed");
                    JSObject ret = new JSObject();
                    ret.put("completed", false);
                    call.resolve(ret);
                    preloadInterstitial();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error displaying Interstitial", e);
            JSObject ret = new JSObject();
            ret.put("completed", false);
            call.resolve(ret);
        }
    }

    /**
     * Uses rewardedVideoAd when it is ready; otherwise loads a new ad in REWARDED_VIDEO mode, and
     * on failure falls back to VIDEO mode through tryVideoFallback. Results carry shown, completed
     * and status fields.
     */
    @PluginMethod
    public void showRewarded(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            Log.d(TAG, "Rewarded load started");
            try {
                if (rewardedVideoAd != null && rewardedVideoAd.isReady()) {
                    Log.d(TAG, "Rewarded loaded (using preloaded ad)");
                    // isRewardedCompleted is passed as the starting value of the completion flag
                    // that displayRewardedAdInstance tracks.
                    displayRewardedAdInstance(rewardedVideoAd, isRewardedCompleted, call);
                    // Cleared after display starts, so the next request builds a new instance
                    // instead of reusing this one.
                    rewardedVideoAd = null; // Discard displayed instance
                } else {
                    Log.d(TAG, "Preloaded ad not ready, creating fresh StartAppAd for on-demand load...");
                    StartAppAd onDemandAd = new StartAppAd(getContext());
                    // A one-element array works as a mutable box, because the anonymous listener
                    // can only capture effectively final locals but may still change the array's
                    // element.
                    final boolean[] onDemandCompleted = {false};
                    onDemandAd.setVideoListener(new VideoListener() {
                        @Override
                        public void onVideoCompleted() {
                            Log.d(TAG, "Rewarded completed");
                            onDemandCompleted[0] = true;
                        }
                    });
                    onDemandAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {
                            Log.d(TAG, "Rewarded loaded");
                            // Readiness is checked again before display; a ready callback without
                            // a ready ad resolves as "unavailable" instead of calling showAd.
                            if (onDemandAd.isReady()) {
                                // Passes the flag's value at load time, usually false;
                                // displayRewardedAdInstance then tracks completion in its own box,
                                // starting from this value.
                                displayRewardedAdInstance(onDemandAd, onDemandCompleted[0], call);
                            } else {
                                Log.w(TAG, "Rewarded failed: onReceiveAd called but isReady is false");
                                JSObject ret = new JSObject();
                                ret.put("shown", false);
                                ret.put("completed", false);
                                ret.put("status", "unavailable");
                                call.resolve(ret);
                                preloadRewarded();
                            }
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad ad) {
                            // When the SDK gives no error message, the fixed "No Fill / Load
                            // Timeout" text is used, so errorMsg in the fallback's result is never
                            // null.
                            String errMsg = (ad != null && ad.getErrorMessage() != null) ? ad.getErrorMessage() : "No Fill / Load Timeout";
                            Log.w(TAG, "REWARDED_VIDEO mode failed: " + errMsg + ". Trying VIDEO mode fallback...");
                            // The call stays pending; tryVideoFallback is now responsible for
                            // resolving it.
                            tryVideoFallback(call, errMsg);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "Rewarded failed: Exception in showRewarded - " + e.getMessage(), e);
                JSObject ret = new JSObject();
                ret.put("shown", false);
                ret.put("completed", false);
                ret.put("status", "unavailable");
                ret.put("errorMsg", e.getMessage());
                call.resolve(ret);
                preloadRewarded();
            }
        });
    }

    /**
     * Second and last load attempt for a rewarded request, using VIDEO mode on another fresh
     * instance. Every outcome here resolves the call, either through displayRewardedAdInstance or
     * with status "unavailable" and an errorMsg.
     */
    private void tryVideoFallback(PluginCall call, String initialError) {
        StartAppAd videoAd = new StartAppAd(getContext());
        final boolean[] videoCompleted = {false};
        videoAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                Log.d(TAG, "Rewarded completed (VIDEO mode)");
                videoCompleted[0] = true;
            }
        });
        videoAd.loadAd(StartAppAd.AdMode.VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                Log.d(TAG, "Rewarded loaded (VIDEO mode)");
                if (videoAd.isReady()) {
                    displayRewardedAdInstance(videoAd, videoCompleted[0], call);
                } else {
                    Log.w(TAG, "Rewarded failed: VIDEO mode onReceiveAd called but isReady is false");
                    JSObject ret = new JSObject();
                    ret.put("shown", false);
                    ret.put("completed", false);
                    ret.put("status", "unavailable");
                    ret.put("errorMsg", initialError);
                    call.resolve(ret);
                    preloadRewarded();
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // Prefers the VIDEO-mode error; for example, a VIDEO failure with no message
                // reports the earlier REWARDED_VIDEO text, such as "No Fill / Load Timeout".
                String errMsg = (ad != null && ad.getErrorMessage() != null) ? ad.getErrorMessage() : initialError;
                Log.w(TAG, "Rewarded failed (All Video Modes): " + errMsg);
                JSObject ret = new JSObject();
                ret.put("shown", false);
                ret.put("completed", false);
                ret.put("status", "unavailable");
                ret.put("errorMsg", errMsg);
                call.resolve(ret);
                preloadRewarded();
            }
        });
    }

    /**
     * Re-checks that the ad is non-null and ready, installs a completion listener, and shows the
     * ad. Only adHidden reports shown true. Not ready, not displayed and exception all resolve
     * shown false, completed false, status "unavailable".
     */
    private void displayRewardedAdInstance(StartAppAd ad, boolean initialCompletedState, PluginCall call) {
        try {
            if (ad == null || !ad.isReady()) {
                Log.w(TAG, "Rewarded failed: Ad instance is null or not ready at display time");
                JSObject ret = new JSObject();
                ret.put("shown", false);
                ret.put("completed", false);
                ret.put("status", "unavailable");
                call.resolve(ret);
                preloadRewarded();
                return;
            }

            // Seeded with the caller's value, so a completion already recorded before display
            // still counts when the ad is hidden.
            final boolean[] videoFinished = {initialCompletedState};
            ad.setVideoListener(new VideoListener() {
                @Override
                public void onVideoCompleted() {
                    Log.d(TAG, "Rewarded completed");
                    videoFinished[0] = true;
                }
            });

            Log.d(TAG, "Rewarded shown");
            ad.showAd(new AdDisplayListener() {
                @Override
                public void adDisplayed(Ad ad) {
                    Log.d(TAG, "Start.io Video Ad Displayed");
                }

                @Override
                public void adHidden(Ad ad) {
                    Log.d(TAG, "Rewarded closed");
                    JSObject ret = new JSObject();
                    ret.put("shown", true);
                    ret.put("completed", videoFinished[0]);
                    // Example: the user closes the video before onVideoCompleted fires, so the
                    // flag stays false and the call resolves completed false with status
                    // "skipped".
                    ret.put("status", videoFinished[0] ? "completed" : "skipped");
                    call.resolve(ret);
                    preloadRewarded();
                }

                @Override
                public void adClicked(Ad ad) {
                    Log.d(TAG, "Start.io Video Ad Clicked");
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    Log.w(TAG, "Rewarded failed: adNotDisplayed");
                    JSObject ret = new JSObject();
                    ret.put("shown", false);
                    ret.put("completed", false);
                    ret.put("status", "unavailable");
                    call.resolve(ret);
                    preloadRewarded();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Rewarded failed: Error displaying ad - " + e.getMessage(), e);
            JSObject ret = new JSObject();
            ret.put("shown", false);
            ret.put("completed", false);
            ret.put("status", "unavailable");
            call.resolve(ret);
            preloadRewarded();
        }
    }

    /**
     * Removes any existing banner first, so repeated calls leave at most one container attached.
     * It then wraps a new Banner in a full-width container pinned to the bottom center and adds it
     * beside the web view.
     */
    @PluginMethod
    public void showBanner(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            try {
                hideBannerInternal();

                // Create a FrameLayout to hold banner and center it horizontally
                bannerLayoutContainer = new FrameLayout(getActivity());
                // Converts dp to pixels: at density 2.0 the 70dp margin becomes 140 px, and at
                // 2.625 it is 183.75, which the int cast truncates to 183.
                float density = getContext().getResources().getDisplayMetrics().density;
                // Bottom margin of 70dp
                int bottomMarginPx = (int) (70 * density);
                // The web view's parent is Capacitor's CoordinatorLayout: its own LayoutParams keep
                // the gravity, which it drops from FrameLayout.LayoutParams.
                CoordinatorLayout.LayoutParams containerParams = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                );
                containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                containerParams.setMargins(0, 0, 0, bottomMarginPx);
                bannerLayoutContainer.setLayoutParams(containerParams);

                // Create standard Start.io Banner
                bannerView = new Banner(getActivity(), new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                        Log.d(TAG, "Start.io Banner Received");
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        Log.w(TAG, "Start.io Banner Failed to Receive");
                    }

                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "Start.io Banner Clicked");
                    }

                    @Override
                    public void onImpression(View view) {
                        Log.d(TAG, "Start.io Banner Impression");
                    }
                });

                // Add banner view to the container layout at center gravity
                FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Centers the wrap-content banner inside the full-width container, which gives
                // horizontal centering on screen.
                bannerParams.gravity = Gravity.CENTER;
                bannerLayoutContainer.addView(bannerView, bannerParams);

                // Find Capacitor parent ViewGroup and add the wrapper container
                ViewGroup parent = (ViewGroup) getBridge().getWebView().getParent();
                // With no parent the container is never attached, yet the call below still
                // resolves with status "shown".
                if (parent != null) {
                    parent.addView(bannerLayoutContainer);
                }

                JSObject ret = new JSObject();
                ret.put("status", "shown");
                call.resolve(ret);
            } catch (Exception e) {
                Log.e(TAG, "Error displaying Start.io Banner: " + e.getMessage(), e);
                // The only path in this plugin that rejects a call; every other failure resolves
                // with status flags.
                call.reject("Banner show failed: " + e.getMessage());
            }
        });
    }

    /**
     * Resolves with status "hidden" whether or not a banner was present, because
     * hideBannerInternal does nothing when no container exists.
     */
    @PluginMethod
    public void hideBanner(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            hideBannerInternal();
            if (call != null) {
                JSObject ret = new JSObject();
                ret.put("status", "hidden");
                call.resolve(ret);
            }
        });
    }

    /**
     * Detaches the banner from its container and the container from the web view's parent, then
     * nulls both fields. Exceptions are logged and not rethrown, so showBanner goes on to build a
     * new banner even if removal failed.
     */
    private void hideBannerInternal() {
        try {
            if (bannerLayoutContainer != null) {
                if (bannerView != null) {
                    bannerLayoutContainer.removeView(bannerView);
                    bannerView = null;
                }
                ViewGroup parent = (ViewGroup) getBridge().getWebView().getParent();
                if (parent != null) {
                    parent.removeView(bannerLayoutContainer);
                }
                bannerLayoutContainer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error removing banner container", e);
        }
    }
}
