package com.lorvilia.game.data.model

/** A quiz's outcome and every change it made. */
data class FinishQuizResult(
val scorePercent: Int = 0,
val stars: Int = 0,
val xpEarned: Int = 0,
val coinEarned: Int = 0,
val newlyUnlocked: List<String> = emptyList(),
val reviewAdded: Int = 0,
val leveledUp: Boolean = false,
val level: Int = 1,
val chapterCleared: Boolean = false,
val newAchievements: List<NewAchievement> = emptyList()
)
