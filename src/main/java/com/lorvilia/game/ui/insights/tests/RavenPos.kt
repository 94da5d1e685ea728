/*
 * Nine figure placements, each an x/y offset from the cell centre.
 */
package com.lorvilia.game.ui.insights.tests

enum class RavenPos(val dx: Float, val dy: Float) {
    CENTER(0f, 0f),
    /**
     * Edge positions move one axis by ±0.6; corners move both.
     */
    TOP(0f, -0.6f), BOTTOM(0f, 0.6f), LEFT(-0.6f, 0f), RIGHT(0.6f, 0f),
    TOP_LEFT(-0.6f, -0.6f), TOP_RIGHT(0.6f, -0.6f),
    BOTTOM_LEFT(-0.6f, 0.6f), BOTTOM_RIGHT(0.6f, 0.6f),
}
