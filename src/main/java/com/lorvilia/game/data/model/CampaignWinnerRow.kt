package com.lorvilia.game.data.model

/**
 * One row of a campaign's winners ranking.
 */
data class CampaignWinnerRow(
    val rank: Int? = null,
    val name: String,
    val avatarKey: String? = null,
    val rewardText: String = "",
    val isMe: Boolean = false
)
