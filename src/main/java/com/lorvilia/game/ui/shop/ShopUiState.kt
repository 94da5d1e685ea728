/*
 * Immutable snapshot of the shop screen. A non-null busySku marks that sku's row as busy and
 * disables buying on every card.
 */
package com.lorvilia.game.ui.shop

import com.lorvilia.game.data.model.Product

data class ShopUiState(
  val loading: Boolean = false,
  val products: List<Product> = emptyList(),
  val error: String? = null,
  val busySku: String? = null,
  val adLoading: Boolean = false,
  val message: String? = null,
)
