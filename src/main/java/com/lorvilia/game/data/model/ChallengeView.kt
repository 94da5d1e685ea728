package com.lorvilia.game.data.model

/**
 * Um convite de desafio.
 *
 * [outgoing] indica se o convite partiu do usuário; [courseId] é o curso da partida e
 * [expiresAt] limita a validade do convite.
 */
data class ChallengeView(
    val matchId: String,
    val outgoing: Boolean = false,
    val opponent: ChallengeOpponent? = null,
    val courseId: String? = null,
    val courseTitle: String? = null,
    val createdAt: String? = null,
    val expiresAt: String? = null
)
