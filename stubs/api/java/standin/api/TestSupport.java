package standin.api;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/**
 * Harness for Robolectric tests and the start command: starts the stand-in API (proxy setting included), resets its
 * data to the seed, and idles the main looper while xUtils requests are in flight (their callbacks arrive there).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** starts the stand-in API (once) and points the *.example hosts at it */
    public static ApiServer startApi() {
        return ApiServer.start();
    }

    /** starts the stand-in API when needed and puts its data back to seed.json */
    public static ApiServer resetApi() {
        ApiServer s = ApiServer.start();
        s.state().reset();
        return s;
    }

    /** the stand-in's data */
    public static State state() {
        return ApiServer.start().state();
    }

    /** runs the main looper's due tasks once */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * idles the main looper and sleeps briefly until cond holds or timeoutMs passes; returns whether it holds
     * (cond is checked on the calling thread - the test's main thread - after each idle)
     */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return cond.getAsBoolean();
            }
        }
    }

    /** idles the main looper for about ms milliseconds of real time (lets in-flight requests answer) */
    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }
}
