package com.lorvilia.game.data.model

/** Status of a Zibal payment. */
data class ZibalStatus(val status: String = "PENDING", val sku: String? = null)
