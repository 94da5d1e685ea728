package com.lorvilia.game.data.model

// A class battle as the server returns it.
// - joinDeadline (the join cutoff) and startedAt (the actual start) are separate fields.
// - mySide defaults to "CHALLENGER", minPlayers to 2.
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
