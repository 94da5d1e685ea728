/*
 * Holds one question's text, optional image and options keyed by label, with defaults of a
 * 20-second limit and difficulty 3.
 */
package com.lorvilia.game.data.model

data class ClientQuestion(
    val id: String,
    val code: String? = null,
    val text: String,
    val imageUrl: String? = null,
    val options: Map<String, String> = emptyMap(),
    val timeLimitSec: Int = 20,
    val difficulty: Int = 3,
    val order: Int? = null,
    val eliminatedOptions: List<String>? = null,
    val elapsedSec: Int? = null
)
