/*
 * Pairs a test summary with its result kept as an unparsed Gson JSON object.
 */
package com.lorvilia.game.data.model

import com.google.gson.JsonObject

data class PsychTestResultBody(
    val summary: String,
    val result: JsonObject
)
