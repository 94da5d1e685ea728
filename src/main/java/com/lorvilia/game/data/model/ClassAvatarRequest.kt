package com.lorvilia.game.data.model

/** Corpo do pedido de avatar na turma; leva só avatarKey. */
data class ClassAvatarRequest(
    val avatarKey: String?
)
