/*
 * Three figure sizes, each with a scale factor; MEDIUM (0.6) is RavenFigure's default.
 */
package com.lorvilia.game.ui.insights.tests

enum class RavenSize(val scale: Float) { SMALL(0.3f), MEDIUM(0.6f), LARGE(0.88f) }
