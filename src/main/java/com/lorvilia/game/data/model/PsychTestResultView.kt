/*
 * Read-side test result: kind stays a plain string, summary defaults empty, result and takenAt may
 * be null.
 */
package com.lorvilia.game.data.model

import com.google.gson.JsonObject

data class PsychTestResultView(
    val kind: String,
    val summary: String = "",
    val result: JsonObject? = null,
    val takenAt: String? = null
)
