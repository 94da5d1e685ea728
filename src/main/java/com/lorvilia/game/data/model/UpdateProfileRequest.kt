/*
 * Profile fields for an update request; each field is nullable and defaults to null.
 */
package com.lorvilia.game.data.model

data class UpdateProfileRequest(
    val displayName: String? = null,
    val avatarKey: String? = null,
    val city: String? = null,
    val school: String? = null,
    val className: String? = null,
    val email: String? = null,
)
