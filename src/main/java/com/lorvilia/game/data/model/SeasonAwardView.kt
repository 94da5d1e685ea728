/*
 * Describes one season award; only id and seasonKey are required, and kind defaults to "PLAYER"
 * with rank zero.
 */
package com.lorvilia.game.data.model

data class SeasonAwardView(
  val id: String,
  val seasonKey: String,
  val seasonTitle: String = "",
  val kind: String = "PLAYER",
  val rank: Int = 0,
  val className: String? = null,
  val code: String = "",
  val note: String? = null
)
