/*
 * One chapter step with its kind, question count, pass threshold and XP and coin rewards.
 */
package com.lorvilia.game.data.model

data class CourseTreeStep(
    val id: String,
    val title: String,
    val order: Int = 0,
    val type: String = "NORMAL",
    val questionCount: Int = 0,
    val passThreshold: Int = 60,
    val xpReward: Int = 0,
    val coinReward: Int = 0
)
