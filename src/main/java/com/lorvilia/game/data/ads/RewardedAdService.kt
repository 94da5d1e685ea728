package com.lorvilia.game.data.ads

import android.app.Activity
import android.app.Application
import android.util.Log
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.local.TokenManager
import com.lorvilia.game.data.repository.SupportRepository

/**
 * Loads rewarded videos through the active ad network.
 *
 * The remote default provider comes from the app config and is cached for 10 minutes;
 * a provider that isn't configured in this build is skipped for an available one. At
 * load time, if the default can't fill, every other configured network gets one chance.
 */
class RewardedAdService(
    private val supportRepository: SupportRepository,
    private val tokenManager: TokenManager,
    private val adapters: List<RewardedAdAdapter> = listOf(YektanetRewardedAdAdapter, TapsellRewardedAdAdapter),
) {
    /**
     * Volatile because resolve may run from different threads; the two fields are still updated
     * without a lock, so concurrent calls may both fetch.
     */
    @Volatile private var remote: AdProvider? = null
    @Volatile private var remoteFetchedAt: Long = 0L

    /**
     * One loaded ad, pinned to the adapter that loaded it so it is shown by the same network.
     */
    class LoadedAd(
        val adapter: RewardedAdAdapter,
        val adId: String,
    )

    /**
     * Initialize every ad SDK that this build carries ids for; the others are skipped.
     */
    fun init(app: Application) {
        adapters.forEach { adapter ->
            if (!adapter.isConfigured()) {
                Log.i(TAG, "${adapter.provider.id}: no ids in this build, skipped")
                return@forEach
            }
            // A failing SDK init is logged and skipped, so one network cannot stop the others from
            // starting.
            runCatching { adapter.init(app) }
                .onFailure { Log.w(TAG, "${adapter.provider.id}: init failed", it) }
        }
    }

    /** Providers configured in this build. */
    val configured: List<AdProvider>
        get() = adapters.filter { it.isConfigured() }.map { it.provider }

    /** The adapter to load from first. */
    suspend fun resolve(): RewardedAdAdapter {
        val now = System.currentTimeMillis()
        // With remoteFetchedAt at 0 the first call always fetches; after that the config is
        // fetched at most once per 600000 ms (10 × 60 × 1000).
        if (now - remoteFetchedAt > REMOTE_TTL_MS) {
            when (val result = supportRepository.appConfig()) {
                is ApiResult.Success -> {
                    // An unknown or missing adProvider id becomes null, which falls back to the
                    // default preference below.
                    remote = AdProvider.fromId(result.data.adProvider)
                    remoteFetchedAt = now
                }
                is ApiResult.Error -> {
                    // Only a 404 is cached as "no remote default"; other failures keep the
                    // previous remote and retry on the next call.
                    if (result.statusCode == 404) {
                        remote = null
                        remoteFetchedAt = now
                    }
                }
            }
        }
        // With no remote default, Yektanet is preferred.
        val preferred = remote ?: AdProvider.YEKTANET
        val configured = adapters.filter { it.isConfigured() }
        // A preferred provider without ids in this build is replaced by the first configured
        // adapter in list order.
        val chosen = configured.firstOrNull { it.provider == preferred }
            ?: configured.firstOrNull()?.also {
                Log.w(TAG, "${preferred.id} not configured in this build, using ${it.provider.id}")
            }
            ?: throw AdUnavailableException("no ad network configured")

        // Bind the signed-in account to every configured network, since load() may fall back.
        tokenManager.userId()?.let { userId -> configured.forEach { it.setUserId(userId) } }
        return chosen
    }

    /**
     * Load one rewarded ad for [activity] and return it, pinned to the adapter it was loaded
     * through. Throws [com.lorvilia.game.data.ads.AdUnavailableException] when no configured
     * network can fill.
     */
    suspend fun load(activity: Activity): LoadedAd {
        val preferred = resolve()

        // Preferred provider first, then every other configured one.
        val candidates = listOf(preferred) + adapters.filter { it.isConfigured() && it !== preferred }

        var lastError: AdUnavailableException? = null
        for (adapter in candidates) {
            try {
                // The ad id is paired with the adapter that loaded it, since play must run on the
                // same network.
                return LoadedAd(adapter, adapter.load(activity))
            } catch (e: AdUnavailableException) {
                lastError = e
                Log.w(TAG, "${adapter.provider.id}: no ad (${e.message})")
            }
        }
        // Only AdUnavailableException triggers fallback; any other exception from an adapter
        // propagates immediately. The last network's error is the one rethrown.
        throw lastError ?: AdUnavailableException("no ad network configured")
    }

    companion object {
        private const val TAG = "RewardedAds"
        private const val REMOTE_TTL_MS = 10 * 60 * 1000L
    }
}
