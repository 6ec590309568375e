/*
 * Stand-in for the Raccoon ad SDK, which no registry serves. There is no ad network here: the SDK
 * reports ready, every cache attempt fails, and no ad is ever loaded or shown.
 */
package com.raccoon.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class RaccoonAds {
    private static RaccoonAdListener listener;

    private RaccoonAds() {
    }

    /** Posts sdkReady to the main looper, so a listener set right after this call hears it. */
    public static void initialize(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.sdkReady();
                }
            }
        });
    }

    public static void setAdListener(RaccoonAdListener adListener) {
        listener = adListener;
    }

    /** No ad can be had here, so caching always fails. */
    public static void cache(Activity activity) {
        if (listener != null) {
            listener.adFailed();
        }
    }

    public static boolean isLoaded() {
        return false;
    }

    public static void show() {
    }
}
