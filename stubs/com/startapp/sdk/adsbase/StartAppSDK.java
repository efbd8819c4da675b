// Stand-in for the Start.io ad SDK (not served by any registry here): keeps its settings, serves no ads.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    static String appId;
    static boolean returnAdsEnabled;
    static boolean testAdsEnabled;

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean enableReturnAds) {
        StartAppSDK.appId = appId;
        returnAdsEnabled = enableReturnAds;
    }

    public static void enableReturnAds(boolean enabled) {
        returnAdsEnabled = enabled;
    }

    public static void setTestAdsEnabled(boolean enabled) {
        testAdsEnabled = enabled;
    }
}
