/*
 * Reports a rewarded-ad claim outcome, defaulting to not granted, not pending and an all-zero
 * RewardBundle.
 */
package com.lorvilia.game.data.model

data class RewardedAdResult(
  val granted: Boolean = false,
  val purchaseId: String? = null,
  val reward: RewardBundle = RewardBundle(),
  val pending: Boolean = false
)
