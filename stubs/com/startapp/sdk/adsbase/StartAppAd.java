// Stand-in for the Start.io ad SDK (not served by any registry here): loads fill at once unless
// Ad.NO_FILL says otherwise, and showing an ad puts a plain full-screen placeholder over the activity.
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

public class StartAppAd extends Ad {
    public enum AdMode { FULLPAGE, REWARDED_VIDEO, VIDEO }

    /** How long a video plays, from display. */
    static final long VIDEO_MILLIS = 15000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdMode mode;
    private boolean ready;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /** Answers later on the main thread, as a network would. */
    public void loadAd(AdMode mode, AdEventListener listener) {
        handler.post(() -> {
            this.mode = mode;
            ready = !NO_FILL.containsKey(mode);
            errorMessage = NO_FILL.get(mode);
            if (ready) {
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** The listener set when the video ends is the one told. */
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void showAd(AdDisplayListener listener) {
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (!ready || activity == null || activity.isFinishing()) {
            listener.adNotDisplayed(this);
            return;
        }
        ready = false;
        boolean video = mode != AdMode.FULLPAGE;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(video ? Color.rgb(0x1a, 0x23, 0x7e) : Color.rgb(0x1b, 0x5e, 0x20));
        TextView text = new TextView(activity);
        text.setText(video ? "Video ad" : "Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(32);
        text.setOnClickListener(v -> listener.adClicked(this));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(text);
        layout.addView(close);
        Runnable videoEnd = () -> {
            if (videoListener != null) {
                videoListener.onVideoCompleted();
            }
        };
        // Close and back both dismiss the dialog.
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(videoEnd);
            listener.adHidden(this);
        });
        dialog.setContentView(layout);
        dialog.show();
        listener.adDisplayed(this);
        if (video) {
            handler.postDelayed(videoEnd, VIDEO_MILLIS);
        }
    }
}
