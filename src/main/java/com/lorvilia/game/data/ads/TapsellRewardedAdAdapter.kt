/*
 * Wraps the Tapsell Plus SDK's callback-based rewarded video flow behind suspend functions. init
 * must run first; it starts SDK initialisation, sets consent and flips the shared initialised flag
 * that load checks. load requests an ad for the rewarded zone and resumes with a response id,
 * which the caller passes as adId to play. play shows that ad and resumes once it closes or fails,
 * reporting whether the reward callback fired.
 */
package com.lorvilia.game.data.ads

import android.app.Activity
import android.app.Application
import android.util.Log
import ir.tapsell.plus.AdRequestCallback
import ir.tapsell.plus.AdShowListener
import ir.tapsell.plus.TapsellPlus
import ir.tapsell.plus.TapsellPlusInitListener
import ir.tapsell.plus.model.AdNetworkError
import ir.tapsell.plus.model.AdNetworks
import ir.tapsell.plus.model.TapsellPlusAdModel
import ir.tapsell.plus.model.TapsellPlusErrorModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Tapsell implementation of [RewardedAdAdapter]. Acts as a no-op when the SDK keys are blank
 * — `init` returns immediately and `load` will throw [AdUnavailableException].
 */
internal object TapsellRewardedAdAdapter : RewardedAdAdapter {

    private const val TAG = "TapsellAds"

    override val provider: AdProvider = AdProvider.TAPSELL

    /** SDK init key from the Tapsell dashboard. Empty = no-op. */
    private const val SDK_KEY: String = "YOUR_TAPSELL_SDK_KEY"

    /** Rewarded zone id for the rewarded placement. Empty = no-op adapter. */
    private const val REWARDED_ZONE_ID: String = "YOUR_TAPSELL_REWARDED_ZONE_ID"

    /**
     * Shared between init and load. Nothing in this object ever sets it back to false, and load
     * throws AdUnavailableException while it is false.
     */
    private val initialised = AtomicBoolean(false)

    /**
     * Both values must contain non-whitespace characters; otherwise init skips every SDK call and
     * load stays unusable.
     */
    override fun isConfigured(): Boolean = SDK_KEY.isNotBlank() && REWARDED_ZONE_ID.isNotBlank()

    override fun init(app: Application) {
        if (!isConfigured()) return
        TapsellPlus.initialize(app, SDK_KEY, object : TapsellPlusInitListener {
            override fun onInitializeSuccess(adNetworks: AdNetworks) {
                // Nothing to do on success.
            }
            override fun onInitializeFailed(
                adNetworks: AdNetworks,
                adNetworkError: AdNetworkError
            ) {
                Log.w(TAG, "init failed: ${adNetworkError.errorMessage}")
            }
        })
        TapsellPlus.setGDPRConsent(app, true)
        // Set as soon as initialisation has been requested, whichever init callback later runs,
        // since load checks only this flag.
        initialised.set(true)
    }

    override suspend fun load(activity: Activity): String {
        if (!initialised.get()) throw AdUnavailableException("tapsell not initialised")
        // Each callback checks isActive before resuming, so a callback that arrives after
        // cancellation or after an earlier resume is ignored instead of resuming twice.
        return suspendCancellableCoroutine { cont ->
            TapsellPlus.requestRewardedVideoAd(
                activity,
                REWARDED_ZONE_ID,
                object : AdRequestCallback() {
                    override fun response(tapsellPlusAdModel: TapsellPlusAdModel) {
                        // The responseId is the handle that play needs to show this particular ad.
                        if (cont.isActive) cont.resume(tapsellPlusAdModel.responseId)
                    }

                    override fun error(message: String?) {
                        Log.w(TAG, "request failed: $message")
                        // A null message becomes an empty exception message.
                        if (cont.isActive) cont.resumeWithException(AdUnavailableException(message.orEmpty()))
                    }
                }
            )
        }
    }

    override suspend fun play(activity: Activity, adId: String): Boolean {
        return suspendCancellableCoroutine { cont ->
            val rewarded = AtomicBoolean(false)
            TapsellPlus.showRewardedVideoAd(
                activity,
                adId,
                object : AdShowListener() {
                    override fun onRewarded(tapsellPlusAdModel: TapsellPlusAdModel) {
                        rewarded.set(true)
                    }

                    override fun onClosed(tapsellPlusAdModel: TapsellPlusAdModel) {
                        // Example: onRewarded then onClosed resumes true; closing without
                        // onRewarded resumes false, so the caller grants nothing.
                        if (cont.isActive) cont.resume(rewarded.get())
                    }

                    // An error that arrives before any reward surfaces as AdUnavailableException
                    // rather than as false.
                    override fun onError(tapsellPlusErrorModel: TapsellPlusErrorModel) {
                        Log.w(TAG, "show failed: ${tapsellPlusErrorModel.errorMessage}")
                        // An error after the reward was granted still counts as rewarded.
                        if (cont.isActive) {
                            if (rewarded.get()) cont.resume(true)
                            else cont.resumeWithException(AdUnavailableException(tapsellPlusErrorModel.errorMessage.orEmpty()))
                        }
                    }
                }
            )
        }
    }
}
