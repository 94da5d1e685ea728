/*
 * Pairs an online total with per-city counts, defaulting to zero and empty.
 */
package com.lorvilia.game.data.model

data class OnlineStats(
    val onlineCount: Int = 0,
    val cities: List<CityCount> = emptyList(),
)
