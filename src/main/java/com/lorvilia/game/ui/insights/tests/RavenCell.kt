package com.lorvilia.game.ui.insights.tests

/**
 * What a cell HOLDS: its list of figures + shared lines (shapes that two or three figures
 * make *together*). Lines belong to the cell as a whole.
 */
data class RavenCell(
    val figures: List<RavenFigure> = emptyList(),
    val lines: Set<RavenLine> = emptySet(),
) {
    /** Makes the figures canonical and sorts them by their text form. */
    fun canonical(): RavenCell =
        RavenCell(figures.map { it.canonical() }.sortedBy { it.toString() }, lines)
}
