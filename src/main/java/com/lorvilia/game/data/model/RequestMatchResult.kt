/*
 * Holds a match id together with its status, both kept as plain strings.
 */
package com.lorvilia.game.data.model

data class RequestMatchResult(
    val matchId: String,
    val status: String
)
