/*
 * Groups an optional league cohort, its member rows and an optional own row.
 */
package com.lorvilia.game.data.model

data class CohortView(
    val cohort: LeagueCohort?   = null,
    val members: List<LeagueMemberRow> = emptyList(),
    val me: LeagueMemberRow?    = null,
)
