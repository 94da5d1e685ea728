package com.lorvilia.game.ui.profile

import com.lorvilia.game.data.model.ClassLeaderboardEntry

// Lazy-list key for the top-10 rows: the key function applied to the item at the index.
class ClassTopTenKeyAt(
    private val key: (index: Int, item: ClassLeaderboardEntry) -> Any,
    private val items: List<ClassLeaderboardEntry>,
) : (Int) -> Any {
  /**
   * An index outside items throws here; the key function receives both the index and the item.
   */
  override fun invoke(index: Int): Any {
    val item = items[index]
    return key.invoke(index, item)
  }
}
