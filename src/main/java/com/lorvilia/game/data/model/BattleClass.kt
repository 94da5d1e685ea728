/*
 * A battle class with its players; missing counts default to zero and missing players to an empty
 * list.
 */
package com.lorvilia.game.data.model

data class BattleClass(
    val classId: String? = null,
    val className: String? = null,
    val school: String? = null,
    val city: String? = null,
    val avatarKey: String? = null,
    val memberCount: Int = 0,
    val wins: Int = 0,
    val players: List<BattlePlayer> = emptyList(),
)
