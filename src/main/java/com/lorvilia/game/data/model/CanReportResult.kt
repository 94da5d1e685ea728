package com.lorvilia.game.data.model

/** Indica se é possível reportar e, se não for, o motivo. */
data class CanReportResult(
    val canReport: Boolean,
    val reason: String? = null
)
