/*
 * Holds one immutable snapshot of the analysis UI state; the defaults describe a load in progress
 * with no analysis, error, requests, tests or notice yet.
 */
package com.lorvilia.game.ui.insights

import com.lorvilia.game.data.model.ContentRequestView
import com.lorvilia.game.data.model.InsightsAnalysis
import com.lorvilia.game.data.model.PsychTestResultView

data class AnalysisUiState(
    val loading: Boolean = true,
    val analysis: InsightsAnalysis? = null,
    val error: String? = null,
    val reviewDue: Int = 0,
    val requests: List<ContentRequestView> = emptyList(),
    val requesting: String? = null,
    val tests: Map<String, PsychTestResultView> = emptyMap(),
    val notice: String? = null,
)
