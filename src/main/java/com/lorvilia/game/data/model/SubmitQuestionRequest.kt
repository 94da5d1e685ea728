package com.lorvilia.game.data.model

// پیشنهاد سؤال از کاربر.
data class SubmitQuestionRequest(
    val stepId: String,
    val text: String,
    val optionA: String,
    val optionB: String,
    val optionC: String,
    val optionD: String,
    val correct: String,
    val explanation: String,
    val difficulty: Int? = null,
    val imageKey: String? = null,
)
