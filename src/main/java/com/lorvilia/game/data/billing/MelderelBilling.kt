/*
 * Implements StoreBilling on top of IabHelper by turning each of its callback-based operations
 * into a suspending call that returns a result or throws. Purchase, consume and inventory queries
 * switch to the main thread, take opMutex so only one store operation runs at a time, and then get
 * a set-up helper from ready(). Each store Purchase is wrapped in a StorePurchase that keeps the
 * original object as its handle, which consume later unwraps.
 */
package com.lorvilia.game.data.billing

import android.content.Context

import androidx.activity.ComponentActivity

import ir.melderel.billingclient.IabHelper
import ir.melderel.billingclient.util.IabResult
import ir.melderel.billingclient.util.Inventory
import ir.melderel.billingclient.util.Purchase

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// StoreBilling for Melderel: bridges IabHelper's callbacks into coroutines.
// All store calls run on the main thread, one at a time under opMutex.
class MelderelBilling(context: Context) : StoreBilling {
    override val provider = "MELDEREL"
    override val storeName = "مایکت"
    /**
     * Always false here, so callers should not pass a dynamic price token to purchase.
     */
    override val supportsDynamicPrice: Boolean get() = dynamicPriceSupported

    private val dynamicPriceSupported = false

    private val appContext = context.applicationContext
    private var helper: IabHelper? = null
    private val opMutex = Mutex()

    // Returns the cached helper, or sets up a new one; a failed setup disposes it and throws.
    private suspend fun ready(): IabHelper {
        // Once a setup succeeds, the helper is stored and every later call reuses it without
        // another setup; in this class ready() is only called while holding opMutex, so two setups
        // cannot run at once.
        helper?.let { return it }
        val h = IabHelper(appContext, "YOUR_MELDEREL_RSA_PUBLIC_KEY")
        val res = suspendCancellableCoroutine<IabResult> { cont ->
            h.startSetup { if (cont.isActive) cont.resume(it) }
        }
        if (res.isSuccess) {
            helper = h
            return h
        }
        // A failure while disposing is swallowed so the BillingException below is what the caller
        // sees.
        runCatching { h.dispose() }
        throw BillingException("melderel setup failed: $res")
    }

    override suspend fun purchase(
        activity: ComponentActivity, sku: String, payload: String?, dynamicPriceToken: String?
    ): StorePurchase {
        return withContext(Dispatchers.Main) {
            // Rejected before taking the lock, so an unsupported request never waits behind other
            // operations.
            if (dynamicPriceToken != null) throw DynamicPriceUnsupportedException()
            opMutex.withLock {
                val h = ready()
                suspendCancellableCoroutine { cont ->
                    h.launchPurchaseFlow(
                        activity,
                        sku,
                        object : IabHelper.OnIabPurchaseFinishedListener {
                            override fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?) {
                                // Skips the callback if the continuation has already completed or
                                // been cancelled, so it is never resumed twice.
                                if (!cont.isActive) return
                                when {
                                    // A success result with a null purchase does not match here
                                    // and falls through to the generic failure branch.
                                    result.isSuccess && purchase != null -> cont.resume(purchase.toStorePurchase())
                                    // Responses -1005 and 1 both become BillingCancelledException,
                                    // letting callers tell a cancelled purchase apart from a
                                    // failure, which gets a plain BillingException.
                                    result.response == -1005 || result.response == 1 -> cont.resumeWithException(BillingCancelledException())
                                    else -> cont.resumeWithException(BillingException("purchase failed: $result"))
                                }
                            }
                        },
                        payload ?: ""
                    )
                }
            }
        }
    }

    override suspend fun consume(purchase: StorePurchase) {
        withContext(Dispatchers.Main) {
            // Only purchases produced by this class carry a Melderel Purchase as handle; anything
            // else is rejected before touching the store.
            val p = purchase.handle as? Purchase
                ?: throw BillingException("not a melderel purchase")
            opMutex.withLock {
                val h = ready()
                suspendCancellableCoroutine<Unit> { cont ->
                    h.consumeAsync(
                        p,
                        object : IabHelper.OnConsumeFinishedListener {
                            override fun onConsumeFinished(purchase: Purchase?, result: IabResult) {
                                if (cont.isActive) {
                                    if (result.isSuccess) cont.resume(Unit)
                                    else cont.resumeWithException(BillingException("consume failed: $result"))
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    override suspend fun unconsumedPurchases(): List<StorePurchase> = withContext(Dispatchers.Main) {
        opMutex.withLock {
            val h = ready()
            suspendCancellableCoroutine { cont ->
                h.queryInventoryAsync(
                    false,
                    object : IabHelper.QueryInventoryFinishedListener {
                        override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?) {
                            if (!cont.isActive) return
                            // Either a failure result or a missing inventory ends the query with
                            // an exception rather than an empty list.
                            if (result.isFailure || inventory == null) {
                                cont.resumeWithException(BillingException("query failed: $result"))
                                return
                            }
                            // An inventory with no purchases yields an empty list.
                            cont.resume(inventory.getAllPurchases().map { it.toStorePurchase() })
                        }
                    }
                )
            }
        }
    }

    /**
     * A null developer payload becomes an empty string, and the Purchase itself becomes the handle
     * that consume casts back.
     */
    private fun Purchase.toStorePurchase() =
        StorePurchase(sku = sku, token = token, developerPayload = developerPayload ?: "", handle = this)

    override fun disconnect() {}
}
