package com.lorvilia.game.ui.duel

import com.lorvilia.game.data.model.ClientQuestion
import com.lorvilia.game.data.model.MatchView

/** 現在の問題の経過秒（問題か経過秒が無ければ 0）。 */
fun MatchView.currentQuestionElapsedSec(): Int =
    round?.questions?.firstOrNull { it.answerable && it.question != null }?.question?.elapsedSec ?: 0

/** 現在の問題（回答可能で問題を持つ最初のもの）。 */
val DuelUiState.currentQuestion: ClientQuestion?
    get() = matchView?.round?.questions?.firstOrNull { it.answerable && it.question != null }?.question
