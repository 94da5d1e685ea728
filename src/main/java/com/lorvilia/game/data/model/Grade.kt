/*
 * Holds a grade's id, code and title, with order defaulting to zero.
 */
package com.lorvilia.game.data.model

data class Grade(val id: String, val code: String, val title: String, val order: Int = 0)
