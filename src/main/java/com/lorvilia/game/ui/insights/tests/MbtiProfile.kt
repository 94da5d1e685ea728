/*
 * Text describing one MBTI type, with lists of strengths and study tips.
 */
package com.lorvilia.game.ui.insights.tests

data class MbtiProfile(
    val nickname: String,
    val about: String,
    val strengths: List<String>,
    val studyTips: List<String>,
)
