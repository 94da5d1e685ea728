package com.lorvilia.game.data.model

/** Contagem agregada por cidade. */
data class CityCount(
    val name: String,
    val count: Int
)
