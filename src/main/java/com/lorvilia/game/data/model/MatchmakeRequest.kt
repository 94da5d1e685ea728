/*
 * Asks for a match on one course, optionally asking to stay queued.
 */
package com.lorvilia.game.data.model

data class MatchmakeRequest(
    val courseId: String,
    val stayQueued: Boolean? = null,
)
