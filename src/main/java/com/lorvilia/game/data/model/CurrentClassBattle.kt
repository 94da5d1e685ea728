package com.lorvilia.game.data.model

/**
 * History defaults to empty, so it is present even when battle is null.
 */
data class CurrentClassBattle(
    // battle is null when there is no active one
    val battle: ClassBattle? = null,
    val history: List<ClassBattleSummary> = emptyList()
)
