package com.lorvilia.game.data.model

/** Rules for a custom pack. */
data class CustomPackSpec(
    val currency: String = "GEM",
    val step: Int = 1,                   // counts move in multiples of this
    val stepPriceIRR: Long = 0,       // rial per step
    val minQty: Int = 1,
    val maxQty: Int = 1
)
