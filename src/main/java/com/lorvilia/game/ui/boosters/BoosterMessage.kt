/*
 * Pairs a message text with an id so equal texts stay distinct.
 */
package com.lorvilia.game.ui.boosters

data class BoosterMessage(val text: String, val id: Int)
