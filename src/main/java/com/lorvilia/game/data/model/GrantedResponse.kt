package com.lorvilia.game.data.model

/** Ответ «granted + purchaseId». */
data class GrantedResponse(val granted: Boolean = false, val purchaseId: String? = null)
