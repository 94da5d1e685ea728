/*
 * Groups coin, gem and xp amounts, each defaulting to zero.
 */
package com.lorvilia.game.data.model

data class RewardBundle(val coins: Int = 0, val gems: Int = 0, val xp: Int = 0)
