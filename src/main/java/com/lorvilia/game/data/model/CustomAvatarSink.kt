package com.lorvilia.game.data.model

/** Cost of a custom avatar. */
data class CustomAvatarSink(
    val cost: Int = 25
)
