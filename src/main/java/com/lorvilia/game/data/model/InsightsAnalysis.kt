/*
 * Bundles overall totals with per-course, weak-topic, difficulty and daily usage lists. Every
 * field has a default, so an instance can be built with no arguments: lists start empty, today's
 * minutes at zero and the daily limit at 120.
 */
package com.lorvilia.game.data.model

data class InsightsAnalysis(
    val totals: InsightTotals = InsightTotals(),
    val byCourse: List<CourseInsight> = emptyList(),
    val weakTopics: List<WeakTopic> = emptyList(),
    val byDifficulty: List<DifficultyInsight> = emptyList(),
    val usage: List<UsageDayView> = emptyList(),
    val todayMinutes: Int = 0,
    val dailyLimitMinutes: Int = 120,
)
