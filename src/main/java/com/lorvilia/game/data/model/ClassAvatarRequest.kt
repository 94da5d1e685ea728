package com.lorvilia.game.data.model

/** Body of the class avatar request; carries only avatarKey. */
data class ClassAvatarRequest(
    val avatarKey: String?
)
