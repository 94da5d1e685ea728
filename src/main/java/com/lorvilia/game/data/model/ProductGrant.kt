/*
 * Rewards a purchase grants; every field defaults to zero or null.
 */
package com.lorvilia.game.data.model

data class ProductGrant(
  val coins: Int = 0,
  val gems: Int = 0,
  val boosters: Map<String, Int>? = null,
  val vipDays: Int = 0
)
