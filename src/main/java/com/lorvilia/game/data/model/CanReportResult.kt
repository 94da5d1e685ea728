package com.lorvilia.game.data.model

/** Whether the question may be reported and, if not, why. */
data class CanReportResult(
    val canReport: Boolean,
    val reason: String? = null
)
