/*
 * Carries one text a user submitted, with its status, optional code, creation time and coin
 * reward.
 */
package com.lorvilia.game.data.model

import com.google.gson.annotations.SerializedName

data class MySubmission(
    val id: String,
    val code: String? = null,
    val text: String = "",
    val status: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("reward_coins") val rewardCoins: Int = 0
)
