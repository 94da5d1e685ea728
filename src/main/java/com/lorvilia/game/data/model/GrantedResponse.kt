package com.lorvilia.game.data.model

/** A "granted + purchaseId" reply. */
data class GrantedResponse(val granted: Boolean = false, val purchaseId: String? = null)
