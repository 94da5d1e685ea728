/*
 * Wraps a single class code, so two requests are equal exactly when their codes match.
 */
package com.lorvilia.game.data.model

data class JoinClassRequest(val classCode: String)
