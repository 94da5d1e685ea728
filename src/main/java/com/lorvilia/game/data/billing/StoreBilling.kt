package com.lorvilia.game.data.billing

import android.content.Context
import androidx.activity.ComponentActivity

/** The store's in-app billing as the shop uses it. */
interface StoreBilling {
    /** The store's id as the server knows it (a product's providers). */
    val provider: String
    val storeName: String
    /** Whether the store can charge a server-set price (custom-amount packs). */
    val supportsDynamicPrice: Boolean
    /** True for a web payment gateway rather than a store app. */
    val isWebGateway: Boolean get() = false

    /** Runs the store's purchase flow; throws [BillingCancelledException] when the player backs out. */
    suspend fun purchase(
        activity: ComponentActivity,
        sku: String,
        payload: String? = null,
        dynamicPriceToken: String? = null,
    ): StorePurchase

    suspend fun consume(purchase: StorePurchase)

    /** Purchases that were paid but not yet consumed (granted). */
    suspend fun unconsumedPurchases(): List<StorePurchase>

    fun disconnect()
}

/** The store billing of this build's flavour. */
fun createStoreBilling(context: Context): StoreBilling = MelderelBilling(context)
