package com.lorvilia.game.ui.insights.tests

/**
 * Screen stages, private to this file, so only code here can switch them.
 */
private enum class Phase { INTRO, QUESTIONS, RESULT }
