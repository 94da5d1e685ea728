/*
 * Declares a two-value enum that is private, so only this file can reference it.
 */
package com.lorvilia.game.ui.ranks

private enum class PrizeKind { GRADE, CLASS }
