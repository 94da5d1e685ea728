package com.lorvilia.game.ui.ranks

import com.lorvilia.game.data.model.Course
import com.lorvilia.game.data.model.GlobalBoard

/**
 * Immutable screen state for the global board; the challenge and invite sets are keyed by invitee
 * id and track in-flight versus just-sent requests separately.
 */
data class GlobalUiState(
    val isLoading: Boolean = false,
    val board: GlobalBoard? = null,
    val error: String? = null,
    // Challenges: the invitee ids whose challenge is being sent (blocks a double send).
    val challenging: Set<String> = emptySet(),
    // Ids just sent a challenge (for the feedback).
    val challenged: Set<String> = emptySet(),
    // Feedback text on the challenge sent.
    val challengeNotice: String? = null,
    // Class invites: the invitee's invite being sent (blocks a double send) / just sent.
    val inviting: Set<String> = emptySet(),
    val invited: Set<String> = emptySet(),
    // Courses to challenge on.
    val courses: List<Course> = emptyList(),
)
