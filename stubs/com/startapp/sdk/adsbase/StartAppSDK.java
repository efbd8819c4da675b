// Stand-in for the Start.io ad SDK (not served by any registry here): takes the settings, which
// nothing here reads; StartAppAd and Banner serve the placeholder ads.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean enableReturnAds) {
    }

    public static void enableReturnAds(boolean enabled) {
    }

    public static void setTestAdsEnabled(boolean enabled) {
    }
}
