package com.lorvilia.game.ui.insights.tests

/**
 * Bir sekil ornegi. [rotation] DERECE olarak saklanir; karsilastirma
 * icin simetri surusune indirgenir (kare/elmas 90 derecelik, ucgen 120, vb.)
 * ki fiziksel olarak ayirt edilemez rotasyonlar ayni deger olsun.
 */
data class RavenFigure(
    val shape: RavenShape,
    val count: Int = 1,
    val size: RavenSize = RavenSize.MEDIUM,
    val fill: RavenFill = RavenFill.OUTLINE,
    val rotation: Int = 0,
    val pos: RavenPos = RavenPos.CENTER,
) {
    /** Rotasyonu simetri surusune indirger (0..symmetry-1 derece). */
    fun canonical(): RavenFigure {
        // symmetry must be positive, since zero would make the modulo throw.
        val sym = shape.symmetry
        // The double modulo keeps negative rotations in range, e.g. -30 with symmetry 90 gives
        // -30, then 60, then 60.
        val r = ((rotation % sym) + sym) % sym
        return copy(rotation = r)
    }
}
