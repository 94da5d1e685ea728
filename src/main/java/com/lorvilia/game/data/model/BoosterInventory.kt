/*
 * The stock count held for one booster type, where id and userId may be absent.
 */
package com.lorvilia.game.data.model

data class BoosterInventory(
    val id: String? = null,
    val userId: String? = null,
    val type: String,
    val quantity: Int = 0
)
