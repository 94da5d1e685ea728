/*
 * Request body naming a single avatar, by its id, to purchase.
 */
package com.lorvilia.game.data.model

data class PurchaseAvatarRequest(val avatarId: String)
