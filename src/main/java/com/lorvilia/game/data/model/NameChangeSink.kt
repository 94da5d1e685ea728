/*
 * Gives a name change's coin cost, how many were used and how many free remain.
 */
package com.lorvilia.game.data.model

import com.google.gson.annotations.SerializedName

data class NameChangeSink(
    @SerializedName("cost") val cost: Int = 0,
    @SerializedName("used") val used: Int = 0,
    @SerializedName("free_remaining") val freeRemaining: Int = 0
)
