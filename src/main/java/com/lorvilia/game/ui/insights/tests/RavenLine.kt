package com.lorvilia.game.ui.insights.tests

/**
 * Paylasilan cizgiler. [DIAG_DOWN] sol-ust → sag-alt (\), [DIAG_UP] sol-alt →
 * sag-ust (/). [EDGE_*] dort kutu kenarini kapsar.
 */
enum class RavenLine {
    /**
     * Cells keep lines in a Set, so duplicates collapse and order never matters.
     */
    HORIZONTAL, VERTICAL, DIAG_DOWN, DIAG_UP,
    EDGE_TOP, EDGE_BOTTOM, EDGE_LEFT, EDGE_RIGHT,
}
