package com.lorvilia.game.data.model

/** A count summed per city. */
data class CityCount(
    val name: String,
    val count: Int
)
