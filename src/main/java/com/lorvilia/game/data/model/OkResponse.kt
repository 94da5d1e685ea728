/*
 * Holds a single success flag that defaults to true when omitted.
 */
package com.lorvilia.game.data.model

data class OkResponse(
    val ok: Boolean = true,
)
