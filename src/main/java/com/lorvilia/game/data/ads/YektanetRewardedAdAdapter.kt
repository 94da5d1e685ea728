package com.lorvilia.game.data.ads

import android.app.Activity
import android.app.Application
import android.util.Log
import com.adivery.sdk.Adivery
import com.adivery.sdk.AdiveryListener
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Yektanet (Adivery SDK) rewarded ad.
 *
 * The Adivery API is listener based, so each stage completes a [CompletableDeferred]
 * from its callback. SDK errors surface as the `log(placementId, message)` listener
 * callback rather than exceptions.
 *
 * A placement listener is added around each ad request / show and removed again
 * once that step ends.
 */
object YektanetRewardedAdAdapter : RewardedAdAdapter {

    override val provider = AdProvider.YEKTANET

    private const val TAG = "YektanetAds"

    private const val LOAD_TIMEOUT_MS = 25_000L
    private const val SHOW_TIMEOUT_MS = 10_000L

    val placementId = "YOUR_ADIVERY_PLACEMENT_ID"
    private val appId = "YOUR_ADIVERY_APP_ID"

    private val initialised = AtomicBoolean(false)

    /**
     * Both ids must be non-blank; otherwise init does nothing and load always throws.
     */
    override fun isConfigured(): Boolean = appId.isNotBlank() && placementId.isNotBlank()

    override fun init(app: Application) {
        if (!isConfigured()) return
        Adivery.setLoggingEnabled(false)
        Adivery.configure(app, appId)
        initialised.set(true)
    }

    override fun setUserId(userId: String) {
        // Before init the user id is dropped, not queued for later.
        if (initialised.get()) Adivery.setUserId(userId)
    }

    override suspend fun load(activity: Activity): String {
        if (!initialised.get()) throw AdUnavailableException("yektanet not configured")
        // An ad already loaded for the placement is reused without a new request.
        if (!Adivery.isLoaded(placementId)) awaitLoaded(activity)
        // The returned id is only a random token; the loaded ad is tracked by placement id.
        return UUID.randomUUID().toString()
    }

    private suspend fun awaitLoaded(activity: Activity) {
        val result = withTimeoutOrNull(LOAD_TIMEOUT_MS) {
            try {
                suspendCancellableCoroutine<Boolean> { cont ->
                    // Swap in the load listener.
                    Adivery.addPlacementListener(placementId, object : AdiveryListener() {
                        override fun onRewardedAdLoaded(placementId: String) {
                            // Both the load callback and a failure log line may arrive; the
                            // isActive guard keeps a second resume from throwing.
                            if (cont.isActive) cont.resume(true)
                        }
                        override fun log(placementId: String, message: String) {
                            Log.w(TAG, "load: $message")
                            // Only log lines matching a known failure phrase end the wait; any
                            // other message just gets logged and the wait continues.
                            if (isLoadFailure(message) && cont.isActive) cont.resume(false)
                        }
                    })
                    // Cancellation can come from the load timeout before the finally runs, so the
                    // listener is also removed here.
                    cont.invokeOnCancellation { Adivery.removePlacementListener(placementId) }

                    // Checked after the listener is added, so a load finishing in between is still
                    // seen rather than waited on until timeout.
                    if (Adivery.isLoaded(placementId)) {
                        if (cont.isActive) cont.resume(true)
                    } else {
                        Adivery.prepareRewardedAd(activity, placementId)
                    }
                }
            } finally {
                // Always remove the listener, even on timeout/cancel.
                Adivery.removePlacementListener(placementId)
            }
        }
        // A true result means the ad is ready, false means the SDK reported a failure, and null
        // means 25 seconds passed with neither.
        when (result) {
            true -> Unit
            false -> throw AdUnavailableException("no fill")
            null -> throw AdUnavailableException("timeout")
        }
    }

    /** Whether an SDK log line reports a failed load. */
    private fun isLoadFailure(message: String): Boolean {
        // Lowercased so the phrase match ignores the SDK's capitalisation.
        val m = message.lowercase()
        return m.contains("no ad available") ||
            m.contains("placement id not active") ||
            m.contains("impression cap") ||
            m.contains("internal error") ||
            m.contains("initialization failed") ||
            m.contains("load failed")
    }

    override suspend fun play(activity: Activity, adId: String): Boolean {
        if (!initialised.get() || !Adivery.isLoaded(placementId)) {
            throw AdUnavailableException("not loaded")
        }

        val shown = CompletableDeferred<Unit>()
        val closed = CompletableDeferred<Boolean>()

        val listener = object : AdiveryListener() {
            override fun onRewardedAdShown(placementId: String) { shown.complete(Unit) }

            // isRewarded tells whether the user earned the reward; it is the result of play.
            override fun onRewardedAdClosed(placementId: String, isRewarded: Boolean) {
                closed.complete(isRewarded)
            }

            override fun log(placementId: String, message: String) {
                Log.w(TAG, "show: $message")
            }
        }

        // Swap in the show listener, then open.
        Adivery.addPlacementListener(placementId, listener)
        try {
            Adivery.showAd(placementId)
            val didShow = withTimeoutOrNull(SHOW_TIMEOUT_MS) { shown.await() }
            // A close without a shown callback still counts as opened, so a quick close within the
            // timeout returns its reward flag instead of failing.
            if (didShow == null && !closed.isCompleted) {
                throw AdUnavailableException("ad did not open")
            }
            // No timeout here: this waits as long as the user keeps the ad open, until the SDK
            // reports the close.
            return closed.await()
        } finally {
            Adivery.removePlacementListener(placementId)
        }
    }
}
