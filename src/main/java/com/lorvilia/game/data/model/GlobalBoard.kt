package com.lorvilia.game.data.model

/** The global board: the top rows plus the viewer's own rows. */
data class GlobalBoard(
val top: List<LeaderboardRow> = emptyList(),
val me: List<LeaderboardRow> = emptyList(),
val scope: String = "grade",
val gradeId: String? = null
)
