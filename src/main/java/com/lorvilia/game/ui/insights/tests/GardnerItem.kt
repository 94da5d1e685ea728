/*
 * Pairs one item text with the Intelligence value it is tagged with.
 */
package com.lorvilia.game.ui.insights.tests

data class GardnerItem(val intelligence: Intelligence, val text: String)
