/*
 * Describes one duel round: its subject and step, who picked it, the categories offered and its
 * questions. roundNo defaults to 1, and the other fields default to null, false or empty.
 */
package com.lorvilia.game.data.model

data class DuelRoundView(
    val roundNo: Int       = 1,
    val subjectId: String? = null,
    val stepId: String?    = null,
    val stepTitle: String? = null,
    val pickedByUserId: String?               = null,
    val needsCategoryPick: Boolean            = false,
    val availableCategories: List<DuelCategory> = emptyList(),
    val questions: List<DuelRoundQuestion>    = emptyList(),
)
