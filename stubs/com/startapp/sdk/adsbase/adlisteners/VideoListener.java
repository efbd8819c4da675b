// Stand-in for the Start.io ad SDK (not served by any registry here): told when a video ad ends.
package com.startapp.sdk.adsbase.adlisteners;

public interface VideoListener {
    void onVideoCompleted();
}
