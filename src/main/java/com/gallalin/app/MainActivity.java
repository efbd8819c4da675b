/*
 * Runs the Capacitor bridge activity with the Start.io ad plugin registered, so web code can call
 * it.
 */
package com.gallalin.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register StartIo Plugin
        registerPlugin(StartIoPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
