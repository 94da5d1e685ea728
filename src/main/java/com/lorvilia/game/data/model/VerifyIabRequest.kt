/*
 * Provider, sku and purchase token are required for a purchase check, while quoteId may be left
 * out and then is null.
 */
package com.lorvilia.game.data.model

data class VerifyIabRequest(
    val provider: String,
    val sku: String,
    val purchaseToken: String,
    val quoteId: String? = null
)
