package com.lorvilia.game.ui.learn

import com.lorvilia.game.data.model.Course

// Course items all share a single (null) content type.
class CoursesItemContentType(private val items: List<Course>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index even though the value is unused.
        items[index]
        return null
    }
}
