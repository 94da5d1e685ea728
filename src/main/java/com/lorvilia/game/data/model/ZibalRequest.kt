package com.lorvilia.game.data.model

/** Body of a Zibal payment request for the given [sku]. */
data class ZibalRequest(val sku: String)
