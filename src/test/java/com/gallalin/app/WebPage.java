package com.gallalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the web page's part for the start and the tests: launches MainActivity, posts plugin calls
 * to the WebView's androidBridge interface as Capacitor's native-bridge.js does, and collects the
 * window.Capacitor.fromNative(...) answers that Capacitor evaluates in the WebView.
 */
final class WebPage {
    private static final String ANSWER = "window.Capacitor.fromNative(";
    /** Added to every run: room for the frames that showing or closing a window waits for. */
    private static final long FRAMES_MILLIS = 100;

    final MainActivity activity;
    final WebView webView;
    /** Every answer evaluated so far, in order. */
    final List<String> answers = new ArrayList<>();
    private String lastEvaluated;
    private int callbackId;

    private WebPage(MainActivity activity) {
        this.activity = activity;
        webView = activity.getBridge().getWebView();
        run(0);
    }

    static WebPage start() {
        return new WebPage(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Posts a call of the plugin's method and runs the app until it is idle; returns the callbackId. */
    String call(String methodName, String options) throws JSONException {
        String id = String.valueOf(++callbackId);
        JSONObject message = new JSONObject().put("callbackId", id).put("pluginId", "StartIoPlugin")
            .put("methodName", methodName).put("options", new JSONObject(options));
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());
        run(0);
        return id;
    }

    /** Whether an ad is showing over the activity. */
    static boolean adShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Presses back on what is showing: an ad over the activity, else the activity. */
    void back() {
        if (adShowing()) {
            ShadowDialog.getLatestDialog().onBackPressed();
        } else {
            activity.onBackPressed();
        }
        run(0);
    }

    /**
     * Lets millis (and FRAMES_MILLIS) of the app's clock pass, running the plugins' thread and the main thread's tasks
     * one by one, so that no evaluated answer is missed.
     */
    void run(long millis) {
        long end = SystemClock.uptimeMillis() + millis + FRAMES_MILLIS;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) {
                break;
            }
            main.runOneTask();
            String evaluated = shadowOf(webView).getLastEvaluatedJavascript();
            if (evaluated != lastEvaluated && evaluated != null && evaluated.startsWith(ANSWER)) {
                answers.add(evaluated);
            }
            lastEvaluated = evaluated;
        }
        if (end > SystemClock.uptimeMillis()) {
            main.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** The answer to the call with this callbackId, or null while it has none. */
    JSONObject answer(String id) throws JSONException {
        for (String evaluated : answers) {
            JSONObject answer = new JSONObject(evaluated.substring(ANSWER.length(), evaluated.length() - 1));
            if (id.equals(answer.getString("callbackId"))) {
                return answer;
            }
        }
        return null;
    }

    /** The data of the successful answer to the call with this callbackId. */
    JSONObject data(String id) throws JSONException {
        JSONObject answer = answer(id);
        if (answer == null || !answer.getBoolean("success")) {
            throw new AssertionError("call " + id + " not resolved: " + answer);
        }
        return answer.getJSONObject("data");
    }
}
