package com.lorvilia.game.data.model

/** A finished practice session entered in a tournament; the server scores it. */
data class SubmitScoreRequest(
    val sessionId: String,
)
