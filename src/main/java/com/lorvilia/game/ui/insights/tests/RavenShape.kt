/*
 * Shapes paired with the period in degrees that RavenFigure.canonical reduces rotation modulo,
 * e.g. STAR 150 becomes 6.
 */
package com.lorvilia.game.ui.insights.tests

/**
 * CIRCLE's period of 1 maps every rotation to 0.
 */
enum class RavenShape(val symmetry: Int) { CIRCLE(1), SQUARE(90), TRIANGLE(120), DIAMOND(90), STAR(72), ARROW(360) }
