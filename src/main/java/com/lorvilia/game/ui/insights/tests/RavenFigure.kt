package com.lorvilia.game.ui.insights.tests

/**
 * One figure. [rotation] is kept in DEGREES; for comparison it is reduced to the shape's
 * symmetry period (square/diamond 90 degrees, triangle 120, etc.)
 * so that rotations that look the same get the same value.
 */
data class RavenFigure(
    val shape: RavenShape,
    val count: Int = 1,
    val size: RavenSize = RavenSize.MEDIUM,
    val fill: RavenFill = RavenFill.OUTLINE,
    val rotation: Int = 0,
    val pos: RavenPos = RavenPos.CENTER,
) {
    /** Reduces the rotation to the symmetry period (0..symmetry-1 degrees). */
    fun canonical(): RavenFigure {
        // symmetry must be positive, since zero would make the modulo throw.
        val sym = shape.symmetry
        // The double modulo keeps negative rotations in range, e.g. -30 with symmetry 90 gives
        // -30, then 60, then 60.
        val r = ((rotation % sym) + sym) % sym
        return copy(rotation = r)
    }
}
