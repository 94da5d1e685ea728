/*
 * Names the four option letters A to D as a fixed set.
 */
package com.lorvilia.game.data.model

enum class CorrectOption { A, B, C, D }
