/*
 * Polls a condition every 20 ms and idles the main looper between tries, so work the app finishes
 * on other threads can post its results back before a test asserts; it fails after 15 seconds.
 */
package com.zenrevex.order_goods;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until what the app does off the main thread has come back. */
public final class Waits {
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs any callbacks posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
