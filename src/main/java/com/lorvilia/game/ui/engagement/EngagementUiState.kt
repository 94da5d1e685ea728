package com.lorvilia.game.ui.engagement

import com.lorvilia.game.data.model.AchievementView
import com.lorvilia.game.data.model.MissionProgress
import com.lorvilia.game.data.model.StreakInfo

/**
 * Everything the engagement sheet renders, so it reads a single snapshot.
 *
 * @property claimingMissionId the mission whose claim is in flight, so the UI
 *   can disable that one card only. `null` when idle.
 * @property freezeCount streak freezes the player owns.
 */
data class EngagementUiState(
    val streak: StreakInfo? = null,
    val missions: List<MissionProgress> = emptyList(),
    val achievements: List<AchievementView> = emptyList(),
    val streakLoaded: Boolean = false,
    val missionsLoaded: Boolean = false,
    val achievementsLoaded: Boolean = false,
    /** Set when the achievements load failed. */
    val achievementsError: String? = null,
    /** In-flight mission claim — the tap source disables only the matching card. */
    val claimingMissionId: String? = null,
    val freezeCount: Int = 0,
    /** General load error, or `null`. */
    val error: String? = null,
) {
    /**
     * The tab body shows once streak and missions are loaded; the achievement
     * shelf loads separately and does not gate it.
     */
    val ready: Boolean
        get() = streakLoaded && missionsLoaded
}
