package com.lorvilia.game.data.model

/** Generic backend pagination response. */
data class Paginated<T>(
    val items: List<T> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val limit: Int = 20,
    val pages: Int = 1,
)
