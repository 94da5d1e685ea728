/*
 * Bundles a gem count, defaulting to zero, with four sink settings, each defaulting to its own
 * no-argument instance.
 */
package com.lorvilia.game.data.model

data class GemSinks(
    val gems: Int = 0,
    val nameChange: NameChangeSink = NameChangeSink(),
    val reactions: ReactionSink = ReactionSink(),
    val avatarSlots: AvatarSlotSink = AvatarSlotSink(),
    val customAvatar: CustomAvatarSink = CustomAvatarSink()
)
