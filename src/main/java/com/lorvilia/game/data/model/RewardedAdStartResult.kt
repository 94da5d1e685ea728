/*
 * Holds an ok flag and minWatchSec, defaulting to false and zero.
 */
package com.lorvilia.game.data.model

data class RewardedAdStartResult(val ok: Boolean = false, val minWatchSec: Int = 0)
