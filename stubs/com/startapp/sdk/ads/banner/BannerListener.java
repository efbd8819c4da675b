// Stand-in for the Start.io ad SDK (not served by any registry here): told what a banner does.
package com.startapp.sdk.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);

    void onImpression(View view);
}
