/*
 * Stand-in for the Adivery ad SDK (through which Yektanet ads are served), which cannot be had
 * here. A plain ad network that always fills: configuring succeeds, a prepared rewarded ad loads
 * at once, and showing it opens and closes with the reward earned. Only the members the app calls.
 */
package com.adivery.sdk;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Adivery {
    private static final Set<String> loaded = new HashSet<>();
    private static final Map<String, AdiveryListener> listeners = new HashMap<>();

    public static void setLoggingEnabled(boolean enabled) {
    }

    public static void configure(Application application, String appId) {
    }

    public static void setUserId(String userId) {
    }

    public static synchronized boolean isLoaded(String placementId) {
        return loaded.contains(placementId);
    }

    public static synchronized void addPlacementListener(String placementId, AdiveryListener listener) {
        listeners.put(placementId, listener);
    }

    public static synchronized void removePlacementListener(String placementId) {
        listeners.remove(placementId);
    }

    public static void prepareRewardedAd(Context context, String placementId) {
        AdiveryListener listener;
        synchronized (Adivery.class) {
            loaded.add(placementId);
            listener = listeners.get(placementId);
        }
        if (listener != null) listener.onRewardedAdLoaded(placementId);
    }

    public static void showAd(String placementId) {
        AdiveryListener listener;
        boolean ready;
        synchronized (Adivery.class) {
            ready = loaded.remove(placementId);
            listener = listeners.get(placementId);
        }
        if (listener == null) return;
        if (!ready) {
            listener.log(placementId, "No ad available");
            return;
        }
        listener.onRewardedAdShown(placementId);
        listener.onRewardedAdClosed(placementId, true);
    }
}
