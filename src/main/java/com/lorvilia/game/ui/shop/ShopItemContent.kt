/*
 * Draws one shop list row by index. Products with custom data get a custom-pack card, and the rest
 * get a standard product card. Both cards read busySku from the shared state. A row shows as busy
 * when busySku equals its own sku. Buying is enabled only when an activity exists and no sku is
 * busy.
 */
package com.lorvilia.game.ui.shop

import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.lorvilia.game.data.model.Product

class ShopItemContent(
  private val items: List<Product>,
  private val vm: ShopViewModel,
  private val activity: ComponentActivity?,
  private val stateDelegate: State<ShopUiState>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val product = items[index]
    val custom = product.custom
    if (custom != null) {
      CustomPackCard(
        product,
        custom,
        stateDelegate.value.busySku == product.sku,
        vm.storeName,
        activity != null && stateDelegate.value.busySku == null,
        remember(activity, vm, product) {
          ShopScreenBuyCustomAction(activity, vm, product)
        },
      )
    } else {
      ProductCard(
        product,
        stateDelegate.value.busySku == product.sku,
        vm.storeName,
        activity != null && stateDelegate.value.busySku == null && !product.soldOut,
        remember(activity, vm, product) { ShopScreenBuyAction(activity, vm, product)
        },
      )
    }
  }

}
