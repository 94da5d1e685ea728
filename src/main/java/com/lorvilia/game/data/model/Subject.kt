/*
 * Identifies a subject by id, slug and title, and is active by default.
 */
package com.lorvilia.game.data.model

data class Subject(
    val id: String,
    val slug: String,
    val title: String,
    val iconKey: String? = null,
    val color: String? = null,
    val order: Int = 0,
    val isActive: Boolean = true,
)
