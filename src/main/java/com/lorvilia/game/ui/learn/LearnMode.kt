/*
 * Lists the four screens the learn flow can show.
 */
package com.lorvilia.game.ui.learn

enum class LearnMode { COURSES, MAP, PLAY, RESULT }
