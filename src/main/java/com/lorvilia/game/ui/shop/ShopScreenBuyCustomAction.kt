/*
 * Click handler for a custom pack that passes the sku and chosen coin amount to the view model,
 * skipped when there is no activity.
 */
package com.lorvilia.game.ui.shop

import androidx.activity.ComponentActivity

import com.lorvilia.game.data.model.Product


internal class ShopScreenBuyCustomAction(
  private val activity: ComponentActivity?,
  private val vm: ShopViewModel,
  private val product: Product,
) : (Int) -> Unit {
  override operator fun invoke(coins: Int) {
    activity?.let { vm.buyCustom(product.sku, coins, it) }
  }
}
