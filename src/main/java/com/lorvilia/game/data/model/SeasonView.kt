/*
 * Season key with an empty default title and optional start and end.
 */
package com.lorvilia.game.data.model

data class SeasonView(
    val key: String,
    val title: String = "",
    val start: String? = null,
    val end: String? = null,
)
