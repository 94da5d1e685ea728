/*
 * Carries one required seconds value, and unlike the other models here it has no default.
 */
package com.lorvilia.game.data.model

data class UsageBeatBody(
    val seconds: Int,
)
