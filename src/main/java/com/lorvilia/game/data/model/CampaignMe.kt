/*
 * Holds one entrant's campaign result; rank may be null and eligibility defaults to false.
 */
package com.lorvilia.game.data.model

data class CampaignMe(
    val rank: Int? = null,
    val score: Double = 0.0,
    val scoreLabel: String = "",
    val eligible: Boolean = false,
    val note: String? = null,
)
