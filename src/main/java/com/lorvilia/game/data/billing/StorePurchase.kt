package com.lorvilia.game.data.billing

/** One paid purchase; [handle] is the store library's own purchase object. */
data class StorePurchase(
    val sku: String,
    val token: String,
    val developerPayload: String = "",
    val handle: Any? = null,
) {
    val productId: String get() = sku
    val purchaseToken: String get() = token
    val payload: String get() = developerPayload
}
