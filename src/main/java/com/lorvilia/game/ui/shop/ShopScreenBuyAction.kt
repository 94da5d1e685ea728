/*
 * Click handler that asks the view model to buy the product's sku, and does nothing when there is
 * no activity.
 */
package com.lorvilia.game.ui.shop

import androidx.activity.ComponentActivity

import com.lorvilia.game.data.model.Product


internal class ShopScreenBuyAction(
  private val activity: ComponentActivity?,
  private val vm: ShopViewModel,
  private val product: Product,
) : () -> Unit {
  override operator fun invoke() {
    activity?.let { vm.buy(product.sku, it) }
  }
}
