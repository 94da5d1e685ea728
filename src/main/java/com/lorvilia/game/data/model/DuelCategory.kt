/*
 * Duel category step where only stepId and title are required; order and stars default to zero and
 * type to "NORMAL".
 */
package com.lorvilia.game.data.model

data class DuelCategory(
    val stepId: String,
    val order: Int = 0,
    val type: String = "NORMAL",
    val title: String,
    val stars: Int = 0
)
