package com.lorvilia.game.data.model

/** Booster types with their wire values. */
enum class BoosterType(val wire: String) {
    /**
     * Each wire value equals its constant name, so name and wire agree for every type.
     */
    FIFTY_FIFTY("FIFTY_FIFTY"),
    EXTRA_TIME("EXTRA_TIME"),
    SKIP("SKIP"),
    SECOND_CHANCE("SECOND_CHANCE"),
    STREAK_FREEZE("STREAK_FREEZE");
}
