package com.lorvilia.game.data.model

/** Глобальная таблица: топ + строки «я». */
data class GlobalBoard(
val top: List<LeaderboardRow> = emptyList(),
val me: List<LeaderboardRow> = emptyList(),
val scope: String = "grade",
val gradeId: String? = null
)
