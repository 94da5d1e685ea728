package com.lorvilia.game.data.model

/**
 * Linha do ranking de vencedores de uma campanha.
 */
data class CampaignWinnerRow(
    val rank: Int? = null,
    val name: String,
    val avatarKey: String? = null,
    val rewardText: String = "",
    val isMe: Boolean = false
)
