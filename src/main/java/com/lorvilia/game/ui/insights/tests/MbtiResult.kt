/*
 * Pairs an MBTI type code with per-axis percentages and finds its profile by that code.
 */
package com.lorvilia.game.ui.insights.tests

data class MbtiResult(
    val type: String,
    val firstPct: Map<MbtiAxis, Int>,
) {
    /**
     * Looked up on every read; null when mbtiProfiles has no entry for this type.
     */
    val profile: MbtiProfile? get() = mbtiProfiles[type]
}
