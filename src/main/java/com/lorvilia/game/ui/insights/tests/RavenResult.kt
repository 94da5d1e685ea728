/*
 * Holds a finished test: correct count, total items, seconds taken, and a band.
 */
package com.lorvilia.game.ui.insights.tests

data class RavenResult(val correct: Int, val total: Int, val seconds: Int, val band: RavenBand)
