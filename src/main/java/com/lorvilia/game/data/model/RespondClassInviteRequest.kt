/*
 * Carries one accept flag, true to accept the class invite and false otherwise.
 */
package com.lorvilia.game.data.model

data class RespondClassInviteRequest(
    val accept: Boolean
)
