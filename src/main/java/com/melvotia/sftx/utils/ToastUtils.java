/*
 * Shows short or long toasts from any thread, posting to the main looper when called from another
 * thread.
 */
package com.melvotia.sftx.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 吐司工具类，可在任意线程调用，吐司总在主线程显示
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showShortSafe(final CharSequence text) {
        showSafe(text, Toast.LENGTH_SHORT);
    }

    public static void showLongSafe(final CharSequence text) {
        showSafe(text, Toast.LENGTH_LONG);
    }

    private static void showSafe(final CharSequence text, final int duration) {
        // Already on the main thread, so the toast is shown at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text, duration);
        } else {
            // Creates a new Handler on each call; text and duration are final so the posted
            // Runnable can capture them.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text, duration);
                }
            });
        }
    }

    private static void show(CharSequence text, int duration) {
        // Uses the app context from Utils, so showing a toast does not need an activity.
        Toast.makeText(Utils.getContext(), text, duration).show();
    }
}
