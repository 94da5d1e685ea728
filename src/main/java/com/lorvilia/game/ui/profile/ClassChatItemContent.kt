/*
 * Draws the class message at the given index as a lazy list item; an index outside the list
 * throws.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorvilia.game.data.model.ClassMessage

class ClassChatItemContent(
    private val items: List<ClassMessage>
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        ChatBubble(items[index])
    }
}
