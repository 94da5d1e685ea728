package com.lorvilia.game.data.model

/** Parsed shape of backend error responses. */
data class ApiErrorResponse(
    val success: Boolean? = null,
    val statusCode: Int? = null,
    val error: String? = null,
    val message: Any? = null,
    val path: String? = null,
    val timestamp: String? = null,
)
