// Stand-in for the Start.io ad SDK (not served by any registry here): a plain 320x50dp "Ad" strip
// that loads once attached, finding no fill when Ad.NO_FILL holds Banner.class.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.startapp.sdk.adsbase.Ad;

public class Banner extends TextView {
    private final BannerListener listener;

    public Banner(Activity activity, BannerListener listener) {
        super(activity);
        this.listener = listener;
        float density = getResources().getDisplayMetrics().density;
        setWidth((int) (320 * density));
        setHeight((int) (50 * density));
        setGravity(Gravity.CENTER);
        setText("Ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0xbf, 0x36, 0x0c));
        setOnClickListener(v -> listener.onClick(v));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            if (Ad.NO_FILL.containsKey(Banner.class)) {
                listener.onFailedToReceiveAd(this);
            } else {
                listener.onReceiveAd(this);
                listener.onImpression(this);
            }
        });
    }
}
