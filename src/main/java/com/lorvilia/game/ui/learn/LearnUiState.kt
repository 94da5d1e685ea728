/*
 * Holds, in one immutable value, everything the learn screens show: the loaded grade and subjects,
 * the courses and their step map, a running quiz with its answer and booster state, and the final
 * result. Every field has a default, so a fresh state opens in COURSES mode with nothing loaded or
 * selected.
 */
package com.lorvilia.game.ui.learn

import com.lorvilia.game.data.model.AnswerQuizResult
import com.lorvilia.game.data.model.BoosterDef
import com.lorvilia.game.data.model.BoosterInventory
import com.lorvilia.game.data.model.ClientQuestion
import com.lorvilia.game.data.model.Course
import com.lorvilia.game.data.model.FinishQuizResult
import com.lorvilia.game.data.model.ProgressGapResult
import com.lorvilia.game.data.model.StepNode
import com.lorvilia.game.data.model.Subject

/**
 * As a data class, each change is made with copy(), which keeps every other field unchanged. With
 * the default empty questions list, index 0 points at no question yet.
 */
data class LearnUiState(
    val mode: LearnMode = LearnMode.COURSES,
    val loading: Boolean = false,
    val error: String? = null,
    val profileLoaded: Boolean = false,
    val gradeId: String? = null,
    val gradeTitle: String? = null,
    val gradeOrder: Int = 0,
    val subjects: List<Subject> = emptyList(),
    val courses: List<Course> = emptyList(),
    val selectedCourseId: String? = null,
    val progressGap: ProgressGapResult? = null,
    val steps: List<StepNode> = emptyList(),
    val currentStepId: String? = null,
    // play
    val sessionId: String? = null,
    val questions: List<ClientQuestion> = emptyList(),
    val index: Int = 0,
    val lastAnswer: AnswerQuizResult? = null,
    val answered: Boolean = false,
    val selected: String? = null,
    val questionStartMs: Long = 0L,
    val submitting: Boolean = false,
    val boosterInventory: List<BoosterInventory> = emptyList(),
    val boosterCatalog: List<BoosterDef> = emptyList(),
    val usingBooster: String? = null,
    val secondChanceDenied: Boolean = false,
    val eliminatedOptions: List<String>? = null,
    val extraTimeLimitSec: Int? = null,
    val finishResult: FinishQuizResult? = null,
)
