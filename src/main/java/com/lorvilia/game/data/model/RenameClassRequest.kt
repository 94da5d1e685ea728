/*
 * Holds the single className string that is sent as the body of a rename request.
 */
package com.lorvilia.game.data.model

data class RenameClassRequest(
    val className: String
)
