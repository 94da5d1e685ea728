/*
 * Holds shared composable content for the shop list: a centered placeholder row shown when there
 * are no products.
 */
package com.lorvilia.game.ui.shop

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The lambdas are held in an object, so every use gets the same instance instead of a new one per
 * call.
 */
object ShopScreenSingletons {
  // List item shown when there are no products to display.
  internal val noProductsItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "محصولی برای نمایش وجود ندارد",
      modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      textAlign = TextAlign.Center,
      style = MaterialTheme.typography.bodyMedium,
    )
  }

}
