/*
 * Turns option letters A to D into their display labels.
 */
package com.lorvilia.game.util

private val OPTION_DISPLAY = mapOf("A" to "۱", "B" to "۲", "C" to "۳", "D" to "۴")

fun optionLabel(letter: String?): String =
    if (!letter.isNullOrBlank()) OPTION_DISPLAY[letter] ?: letter else "—"

val OPTION_LETTERS = listOf("A", "B", "C", "D")
