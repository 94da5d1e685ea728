/*
 * One step within a chapter, with progress counters; by default it is locked, of type NORMAL, with
 * zero stars, score and attempts, and no completion time.
 */
package com.lorvilia.game.data.model

data class StepNode(
    val stepId: String,
    val order: Int = 0,
    val type: String = "NORMAL",
    val title: String,
    val chapterId: String,
    val chapterTitle: String,
    val stars: Int = 0,
    val bestScore: Int = 0,
    val attempts: Int = 0,
    val isUnlocked: Boolean = false,
    val completedAt: String? = null,
)
