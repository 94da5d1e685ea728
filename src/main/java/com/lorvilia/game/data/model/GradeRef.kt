/*
 * Carries a grade's id, code and title; all three are required.
 */
package com.lorvilia.game.data.model

data class GradeRef(
    val id: String,
    val code: String,
    val title: String
)
