/*
 * Immutable activity figures: every field has a default of zero, false or null, so it can be built
 * with no arguments.
 */
package com.lorvilia.game.data.model

data class ClassMemberStats(
    val lastSeenAt: String? = null,
    val streak: Int = 0,
    val weekXp: Int = 0,
    val weekAnswers: Int = 0,
    val weekAccuracy: Double? = null,
    val weekDuels: Int = 0,
    val weekMinutes: Int = 0,
    val todayMinutes: Int = 0,
    val inactive: Boolean = false,
    val weak: Boolean = false,
)
