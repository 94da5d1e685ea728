package com.lorvilia.game.data.model

/** لینک‌های دانلود به‌ازای هر بازار. */
data class StoreUrls(
    val bazaar: String? = null,
    val melderel: String? = null,
)
