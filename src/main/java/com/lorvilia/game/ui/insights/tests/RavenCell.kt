package com.lorvilia.game.ui.insights.tests

/**
 * Kutu IÇERIGI: sekil listesi + paylasilan cizgiler (iki/uc figurun *birlikte*
 * olusturdugu yapilar). Cizgiler kutu-seviyesindedir.
 */
data class RavenCell(
    val figures: List<RavenFigure> = emptyList(),
    val lines: Set<RavenLine> = emptySet(),
) {
    /** Figurleri kanonik hale getirir ve metin gosterimlerine gore siralar. */
    fun canonical(): RavenCell =
        RavenCell(figures.map { it.canonical() }.sortedBy { it.toString() }, lines)
}
