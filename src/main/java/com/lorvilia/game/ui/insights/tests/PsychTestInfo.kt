package com.lorvilia.game.ui.insights.tests

import androidx.compose.ui.graphics.Color

/** Presentation data for a psych test card: emoji, accent tint, one-line
 *  blurb, intro text, duration in minutes and a caveat note. */
data class PsychTestInfo(
    val emoji: String,
    val tint: Color,
    val blurb: String,
    val intro: String,
    val minutes: Int,
    val note: String,
)
