/*
 * Holds a score per Intelligence and a list of top Intelligence values.
 */
package com.lorvilia.game.ui.insights.tests

data class GardnerResult(val scores: Map<Intelligence, Int>, val top: List<Intelligence>)
