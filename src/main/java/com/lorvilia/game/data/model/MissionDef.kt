/*
 * Defines a mission by title, type, target and reward; unset, it is daily, active, target 0.
 */
package com.lorvilia.game.data.model

data class MissionDef(
    val id: String,
    val code: String? = null,
    val title: String,
    val type: String,
    val target: Int = 0,
    val reward: RewardBundle = RewardBundle(),
    val isDaily: Boolean = true,
    val isActive: Boolean = true,
)
