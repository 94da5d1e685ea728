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
    // 마스터그랜드: invitee ids 중 '도전장 전송 중(중복 전송 방지)'.
    val challenging: Set<String> = emptySet(),
    // 방금 도전장을 보낸 ids(피드백 표시용).
    val challenged: Set<String> = emptySet(),
    // 도전장 전송 결과 피드백 문구.
    val challengeNotice: String? = null,
    // 원우 초대: invitee가 '전송 중(중복 전송 방지)'/방금 발송 완료.
    val inviting: Set<String> = emptySet(),
    val invited: Set<String> = emptySet(),
    // 도전에 쓰는 코스 목록.
    val courses: List<Course> = emptyList(),
)
