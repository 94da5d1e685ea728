/*
 * Renders one notification row by list index and gives it a tap handler that reports unread ids to
 * onItemClick, opens any class battle named in the data, and launches any http link.
 */
package com.lorvilia.game.ui.notifications

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lorvilia.game.data.model.Notification

class NotificationItemContent(
    private val items: List<Notification>,
    private val onItemClick: (String) -> Unit,
    private val onOpenClassBattle: (String) -> Unit,
    private val context: Context,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val notification = items[index]
        // Remembered against the notification and callbacks, so recomposition reuses one handler
        // until an input changes.
        val onClick: () -> Unit =
            remember(notification, onItemClick, onOpenClassBattle, scope, context) {
                {
                    // Mark unread notifications as read on tap.
                    if (notification.readAt == null) {
                        onItemClick.invoke(notification.id)
                    }
                    // Only a String value counts; a null data map or non-string id skips this
                    // step.
                    val bid: String? = notification.data?.get("classBattleId") as? String
                    if (bid != null) {
                        onOpenClassBattle.invoke(bid)
                    }
                    // Any value starting with "http", https included, passes; others are ignored.
                    val link: String? =
                        (notification.data?.get("link") as? String)
                            ?.takeIf { it.startsWith("http") }
                    if (link != null) {
                        // Launching can throw, for example when no app handles the URI;
                        // runCatching swallows that so the tap does not crash.
                        runCatching {
                            context.startActivity(
                                Intent("android.intent.action.VIEW", Uri.parse(link)),
                            )
                        }
                    }
                }
            }
        NotificationRow(notification, onClick)
    }
}
