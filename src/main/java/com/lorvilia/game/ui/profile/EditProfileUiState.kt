/*
 * Immutable snapshot of the profile edit form: text fields, pick-list options and status flags,
 * whose defaults describe an empty, idle, uninitialized form. Every field is a val, so an update
 * needs a new instance, for example from copy().
 */
package com.lorvilia.game.ui.profile

data class EditProfileUiState(
    val displayName: String = "",
    val avatarKey: String = "",
    val city: String = "",
    val school: String = "",
    val className: String = "",
    val email: String = "",
    val schoolOptions: List<String> = emptyList(),
    val classOptions: List<String> = emptyList(),
    val isSaving: Boolean = false,
    val saved: Boolean = false,
    val error: String? = null,
    val initialized: Boolean = false,
)
