/*
 * Carries one report a user filed, with its reason, status, optional question code and coin
 * reward.
 */
package com.lorvilia.game.data.model

import com.google.gson.annotations.SerializedName

data class MyReport(
    val id: String,
    val reason: String = "",
    val status: String = "",
    @SerializedName("question_code") val questionCode: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("reward_coins") val rewardCoins: Int = 0
)
