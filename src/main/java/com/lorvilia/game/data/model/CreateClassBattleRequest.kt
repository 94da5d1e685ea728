/*
 * Names the opponent class; courseId stays null unless a course is given.
 */
package com.lorvilia.game.data.model

data class CreateClassBattleRequest(
    val opponentClassId: String,
    val courseId: String? = null
)
