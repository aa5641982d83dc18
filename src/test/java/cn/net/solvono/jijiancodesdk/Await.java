/*
 * Alternates 100 ms of the paused looper's clock with a 10 ms real sleep, which gives worker
 * threads time to post before the next idle.
 */
package cn.net.solvono.jijiancodesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, whose clock the tests own, until background work has come back to it. */
public final class Await {

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Checked before each step, so a condition that never holds fails after ten seconds
            // rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
