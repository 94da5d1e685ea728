/*
 * Holds the provider, SKU and quantity that make up one quote request.
 */
package com.lorvilia.game.data.model

data class IabQuoteRequest(
    val provider: String,
    val sku: String,
    val quantity: Int,
)
