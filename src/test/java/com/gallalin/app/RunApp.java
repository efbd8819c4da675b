package com.gallalin.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: launches MainActivity under Robolectric, then takes the steps given in the
 * system property app.steps, separated by '|', and prints each answer of the plugin as it comes:
 * a plugin method name with optional JSON options ("showBanner" or "initialize {}"), "back" to
 * press back on what is showing, or "wait:N" to let N seconds of the app's clock pass.
 * Run it with mvn test -Dtest=RunApp -Dapp.steps='initialize|showBanner|hideBanner'.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        // The app's log (the plugin's among it) goes to the console too.
        ShadowLog.stream = System.out;
        WebPage page = WebPage.start();
        System.out.println("Bridge up, StartIoPlugin loaded: " + (page.activity.getBridge().getPlugin("StartIoPlugin") != null));
        int printed = 0;
        for (String step : System.getProperty("app.steps", "initialize").split("\\|")) {
            step = step.trim();
            System.out.println("> " + step);
            if (step.equals("back")) {
                page.back();
            } else if (step.startsWith("wait:")) {
                page.run(Long.parseLong(step.substring(5)) * 1000);
            } else {
                String[] parts = step.split("\\s+", 2);
                page.call(parts[0], parts.length > 1 ? parts[1] : "{}");
            }
            while (printed < page.answers.size()) {
                System.out.println("< " + page.answers.get(printed++));
            }
        }
    }
}
