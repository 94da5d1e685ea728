/*
 * Three fill styles a figure can take; RavenFigure defaults to OUTLINE.
 */
package com.lorvilia.game.ui.insights.tests

enum class RavenFill { OUTLINE, SOLID, STRIPED }
