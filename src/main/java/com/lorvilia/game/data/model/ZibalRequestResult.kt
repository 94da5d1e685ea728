package com.lorvilia.game.data.model

/** Result of a Zibal payment request. */
data class ZibalRequestResult(
    val trackId: String,
    val orderId: String? = null,
    val paymentUrl: String,
)
