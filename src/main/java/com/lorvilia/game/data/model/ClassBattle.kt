package com.lorvilia.game.data.model

// 클래스 대전 응답 모델.
// - joinDeadline(참가 마감)과 startedAt(실제 시작)은 별도 필드다.
// - mySide 기본값은 "CHALLENGER", minPlayers 기본값은 2.
data class ClassBattle(
    val id: String,
    val status: String,
    val courseId: String? = null,
    val courseTitle: String? = null,
    val createdAt: String? = null,
    val joinDeadline: String? = null,
    val startedAt: String? = null,
    val finishedAt: String? = null,
    val serverNow: String? = null,
    val mySide: String = "CHALLENGER",
    val isStarter: Boolean = false,
    val myClass: BattleClass = BattleClass(),
    val opponentClass: BattleClass = BattleClass(),
    val me: BattleMe = BattleMe(),
    val pairs: List<BattlePair> = emptyList(),
    val draws: Int = 0,
    val result: String? = null,
    val cancelReason: String? = null,
    val minPlayers: Int = 2,
    val winCoins: Int = 0,
    val winXp: Int = 0,
)
