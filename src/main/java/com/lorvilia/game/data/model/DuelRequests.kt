/*
 * Groups incoming and outgoing challenges, with each list defaulting to empty.
 */
package com.lorvilia.game.data.model

data class DuelRequests(
    val incoming: List<ChallengeView> = emptyList(),
    val outgoing: List<ChallengeView> = emptyList(),
)
