/*
 * Pairs an achievement's code with its title; neither field has a default.
 */
package com.lorvilia.game.data.model

data class NewAchievement(
    val code: String,
    val title: String
)
