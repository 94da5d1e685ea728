package com.lorvilia.game.ui.shop


// Default content type for lazy list items: no type.
object DefaultItemContentType : (Any?) -> Any? {
  /**
   * Returns null for every item, so all items share one type.
   */
  override operator fun invoke(item: Any?) = null
}
