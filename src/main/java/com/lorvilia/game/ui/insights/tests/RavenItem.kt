/*
 * Bundles a puzzle's grid cells with its candidate choice cells and an integer answer.
 */
package com.lorvilia.game.ui.insights.tests

data class RavenItem(
    val cells: List<RavenCell>,
    val choices: List<RavenCell>,
    val answer: Int,
)
