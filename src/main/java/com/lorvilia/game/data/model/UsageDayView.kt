/*
 * Pairs a day label, kept as a plain string, with its minute count, which defaults to zero.
 */
package com.lorvilia.game.data.model

data class UsageDayView(
    val day: String,
    val minutes: Int = 0
)
