/*
 * Defines the two review screen modes, OVERVIEW and PLAY.
 */
package com.lorvilia.game.ui.review

enum class ReviewMode { OVERVIEW, PLAY }
