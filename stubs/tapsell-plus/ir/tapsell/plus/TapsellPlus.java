/*
 * Stand-in for the Tapsell Plus ad SDK, which cannot be had here. A plain ad network that always
 * fills: initialising succeeds, a requested rewarded video loads at once, and showing it opens,
 * rewards and closes. Only the members the app calls.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

public class TapsellPlus {
    private static final Set<String> loaded = new HashSet<>();

    public static void initialize(Context context, String appKey, TapsellPlusInitListener listener) {
        listener.onInitializeSuccess(new AdNetworks());
    }

    public static void setGDPRConsent(Context context, boolean consent) {
    }

    public static void requestRewardedVideoAd(Activity activity, String zoneId, AdRequestCallback callback) {
        String responseId = UUID.randomUUID().toString();
        synchronized (loaded) {
            loaded.add(responseId);
        }
        callback.response(new TapsellPlusAdModel(responseId));
    }

    public static void showRewardedVideoAd(Activity activity, String responseId, AdShowListener listener) {
        boolean known;
        synchronized (loaded) {
            known = loaded.remove(responseId);
        }
        if (!known) {
            listener.onError(new TapsellPlusErrorModel("no loaded ad for " + responseId));
            return;
        }
        TapsellPlusAdModel ad = new TapsellPlusAdModel(responseId);
        listener.onOpened(ad);
        listener.onRewarded(ad);
        listener.onClosed(ad);
    }
}
