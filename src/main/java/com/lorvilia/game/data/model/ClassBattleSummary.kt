package com.lorvilia.game.data.model

// 클래스 대전 목록용 요약 모델.
// - opponentClassName/opponentAvatarKey = 상대편 클래스 이름/아바타.
data class ClassBattleSummary(
    val id: String,
    val status: String,
    val opponentClassName: String? = null,
    val opponentAvatarKey: String? = null,
    val myWins: Int = 0,
    val theirWins: Int = 0,
    val draws: Int = 0,
    val result: String? = null,
    val createdAt: String? = null,
    val finishedAt: String? = null,
)
