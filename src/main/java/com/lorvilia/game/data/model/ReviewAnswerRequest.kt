/*
 * Pairs a question id with the chosen answer, both kept as plain strings.
 */
package com.lorvilia.game.data.model

data class ReviewAnswerRequest(
    val questionId: String,
    val chosen: String
)
