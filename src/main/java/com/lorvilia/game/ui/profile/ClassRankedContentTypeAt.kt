package com.lorvilia.game.ui.profile

import com.lorvilia.game.data.model.ClassLeaderboardEntry

// Content type for the ranked rows: none is set, the item is only looked up.
class ClassRankedContentTypeAt(
    private val items: List<ClassLeaderboardEntry>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // The lookup still throws for an out-of-range index; null puts every row in one shared content
    // type.
    items[index]
    return null
  }
}
