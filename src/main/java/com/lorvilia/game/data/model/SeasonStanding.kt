package com.lorvilia.game.data.model

/**
 *   season  → الموسم
 *   rank    → ترتيب المستخدم داخل الموسم أو null
 *   xp      → نقاط الخبرة الموسمية
 *   classRank → ترتيب داخل الصف أو null
 */
data class SeasonStanding(
    val season: SeasonView,
    val rank: Int? = null,
    val xp: Int = 0,
    val classRank: Int? = null,
)
