/*
 * Holds only the refresh token string as the body of a refresh request.
 */
package com.lorvilia.game.data.model

data class RefreshRequest(
    val refreshToken: String
)
