package com.lorvilia.game.data.model

// ---- Rewarded ad ----
data class RewardedAdRequest(val transactionId: String, val placement: String? = null, val signature: String? = null)
