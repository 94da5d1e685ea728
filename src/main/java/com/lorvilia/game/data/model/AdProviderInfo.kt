package com.lorvilia.game.data.model

/** One rewarded-ad network listed in the app config. */
data class AdProviderInfo(
    val id: String,
    val label: String? = null,
    val enabled: Boolean = true,
)
