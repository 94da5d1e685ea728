/*
 * Immutable store item: identity, prices in IRR and coins, a ProductGrant payload, availability
 * constraints and an optional custom pack spec.
 */
package com.lorvilia.game.data.model

data class Product(
  val id: String,
  val sku: String,
  val type: String,
  val title: String,
  val description: String? = null,

  // Pricing
  val priceIRR: Long = 0L,
  val priceCoins: Int = 0,

  // Grants
  val grant: ProductGrant = ProductGrant(),

  // Constraints
  val providers: List<String> = emptyList(),
  val isActive: Boolean = true,
  val order: Int = 0,
  val oncePerUser: Boolean = false,

  // Custom pack
  val custom: CustomPackSpec? = null,
  val soldOut: Boolean = false
)
