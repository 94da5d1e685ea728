/*
 * A purchase request for a booster type that buys one unless qty is given.
 */
package com.lorvilia.game.data.model

data class BuyBoosterRequest(
    val type: String,
    val qty: Int = 1
)
