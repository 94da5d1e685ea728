/*
 * Carries a quote's id, SKU and price token, with quantity, price, grant and expiry defaulted when
 * not supplied.
 */
package com.lorvilia.game.data.model

data class IabQuoteResult(
    val quoteId: String,
    val sku: String,
    val quantity: Int = 0,
    val priceIRR: Long = 0L,
    val grant: ProductGrant = ProductGrant(),
    val dynamicPriceToken: String,
    val expiresAt: String? = null,
)
