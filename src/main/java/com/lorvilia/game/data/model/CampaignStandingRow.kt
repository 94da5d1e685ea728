/*
 * Describes one standings row, pairing a numeric score with its display label and an isMe flag.
 */
package com.lorvilia.game.data.model

data class CampaignStandingRow(
    val rank: Int,
    val name: String,
    val avatarKey: String? = null,
    val score: Double = 0.0,
    val scoreLabel: String = "",
    val isMe: Boolean = false,
)
