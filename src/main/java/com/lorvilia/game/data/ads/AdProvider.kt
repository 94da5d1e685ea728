package com.lorvilia.game.data.ads

/**
 * The rewarded-ad networks this app can show. The id strings are the values used for
 * `adProvider` in the app config.
 */
enum class AdProvider(val id: String, val label: String) {
    YEKTANET("yektanet", "یکتانت"),
    TAPSELL("tapsell", "تپسل");

    companion object {
        /**
         * Matching ignores case, so "Tapsell" resolves too; a null, blank or unknown id returns
         * null.
         */
        fun fromId(id: String?): AdProvider? =
            entries.firstOrNull { it.id.equals(id, ignoreCase = true) }
    }
}
