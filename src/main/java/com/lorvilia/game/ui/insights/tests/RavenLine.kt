package com.lorvilia.game.ui.insights.tests

/**
 * Shared lines. [DIAG_DOWN] top-left → bottom-right (\), [DIAG_UP] bottom-left →
 * top-right (/). [EDGE_*] cover the cell's four edges.
 */
enum class RavenLine {
    /**
     * Cells keep lines in a Set, so duplicates collapse and order never matters.
     */
    HORIZONTAL, VERTICAL, DIAG_DOWN, DIAG_UP,
    EDGE_TOP, EDGE_BOTTOM, EDGE_LEFT, EDGE_RIGHT,
}
