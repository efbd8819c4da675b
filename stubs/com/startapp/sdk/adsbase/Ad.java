// Stand-in for the Start.io ad SDK (not served by any registry here): an ad and its load error.
package com.startapp.sdk.adsbase;

import java.util.HashMap;
import java.util.Map;

public abstract class Ad {
    /**
     * Test setting, touched by tests only: loads of these keys (a StartAppAd.AdMode, or Banner.class
     * for the banner) find no fill, with the mapped error message, or none when it is null.
     */
    public static final Map<Object, String> NO_FILL = new HashMap<>();

    String errorMessage;

    /** Null unless the last load failed. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
