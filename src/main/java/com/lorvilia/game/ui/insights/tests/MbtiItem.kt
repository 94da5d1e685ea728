/*
 * Holds one axis question's two opposing statements and their display order.
 */
package com.lorvilia.game.ui.insights.tests

data class MbtiItem(
    val axis: MbtiAxis,
    val first: String,
    val second: String,
    val firstShownFirst: Boolean,
)
