/*
 * Talks to the backend's admin endpoint over plain HTTP and pumps the main looper for tests. admin
 * retries a GET for up to 30 seconds with 200 ms pauses, so tests may start before the backend is
 * listening. reset, set and get are thin calls built on admin. until alternates idling the main
 * looper with 50 ms sleeps, so results posted back from background threads run between checks.
 */
package com.pelneno.mobilereload.mydigi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the stand-in backend's own settings (it runs beside the tests, see pom.xml), and
 * waiting on the main looper for the app's background tasks.
 */
public final class TestBackend {
    /**
     * The port comes from the backend.port system property, with a fixed default when it is unset.
     */
    private static final String ADMIN = "http://127.0.0.1:" + System.getProperty("backend.port", "18080") + "/_admin/";

    public static String admin(String call) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                // Proxy.NO_PROXY keeps any system proxy setting from routing these local calls
                // elsewhere.
                HttpURLConnection c = (HttpURLConnection) new URL(ADMIN + call).openConnection(Proxy.NO_PROXY);
                InputStream in = c.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                in.close();
                return out.toString("UTF-8");
            } catch (Exception e) {
                // Any failure, whether a refused connection or an error status, is retried until
                // the deadline. After that it becomes an AssertionError carrying the last cause.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("stand-in backend not reachable at " + ADMIN, e);
                }
                sleep(200);
            }
        }
    }

    public static void reset() {
        admin("reset");
    }

    public static void set(String key, String value) throws Exception {
        // Only the value is URL-encoded; the key goes in as given, so it must already be safe in a
        // query string. get works the same way.
        admin("set?" + key + "=" + java.net.URLEncoder.encode(value, "UTF-8"));
    }

    public static String get(String key) {
        return admin("get?key=" + key);
    }

    /** Posts a form the way a payment page does, without following the redirect it answers. */
    public static HttpURLConnection postForm(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the caller can read the Location header the page answers
        // with.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // getResponseCode sends the request and waits for the reply before the connection is
        // handed back.
        c.getResponseCode();
        return c;
    }

    /** Runs the main looper until the condition holds, or fails after 30 seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper is idled before each check, so the condition sees the effects of work
            // already queued. A condition that is true at once returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            sleep(50);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it. The caller's loop still runs
            // until its own deadline.
            Thread.currentThread().interrupt();
        }
    }
}
