package com.lorvilia.game.data.ads

import android.app.Activity
import android.app.Application

/**
 * One ad network.
 */
interface RewardedAdAdapter {
    /**
     * Used as the identity when the service picks the preferred adapter and in log tags.
     */
    val provider: AdProvider

    /** True when this build was compiled with this network's ids. */
    fun isConfigured(): Boolean

    /**
     * SDK initialization with the application context. Only called for providers with
     * [isConfigured] == true; the caller guards it with runCatching.
     */
    fun init(app: Application)

    /**
     * Associate the current account with this network. Default: no-op.
     */
    fun setUserId(userId: String) {}

    /**
     * Preload one rewarded ad and return its ad id. Throws [AdUnavailableException] when
     * no ad can be loaded — the service then tries the next provider.
     */
    suspend fun load(activity: Activity): String

    /**
     * Show an already-loaded ad and wait for the outcome. Returns true when the reward
     * was granted; false when the user closed without watching. Throws
     * [AdUnavailableException] if the ad can't be shown.
     */
    @Throws(AdUnavailableException::class)
    suspend fun play(activity: Activity, adId: String): Boolean
}
