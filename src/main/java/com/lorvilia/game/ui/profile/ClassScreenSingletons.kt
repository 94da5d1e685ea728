/*
 * Top-level Compose icons and text labels, each kept in an internal val so every caller reuses one
 * lambda object instead of building a new one at each call site. The receiver type of each lambda
 * fixes which slot it fits: RowScope for button content, LazyItemScope for a lazy list item, and
 * plain () -> Unit for title, label or icon slots. The lambdas share no state and need no call
 * order. Colors come either from fixed values or from MaterialTheme, which is read when the lambda
 * composes.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lorvilia.game.ui.theme.XpViolet

/**
 * The second Icon argument is the content description that accessibility services read out. The
 * tint is fixed to white and does not follow the theme.
 */
internal val copyIcon = @Composable { Icon(Icons.Filled.ContentCopy, "کپی", tint = androidx.compose.ui.graphics.Color.White) }

internal val shareIcon = @Composable { Icon(Icons.Filled.Share, "اشتراک", tint = androidx.compose.ui.graphics.Color.White) }

/**
 * The RowScope receiver matches the content parameter of Material3 Button and TextButton, so these
 * vals can be passed there directly.
 */
internal val renameClassText: @Composable RowScope.() -> Unit = { Text("تغییر نام کلاس", color = androidx.compose.ui.graphics.Color.White) }

internal val changePhotoText: @Composable RowScope.() -> Unit = { Text("تصویر کلاس", color = androidx.compose.ui.graphics.Color.White) }

internal val battleText: @Composable RowScope.() -> Unit = { Text("نبرد با کلاس‌های دیگر") }

/**
 * The error color is looked up in MaterialTheme during composition, so it follows whichever color
 * scheme is active.
 */
internal val leaveClassText: @Composable RowScope.() -> Unit = { Text("خروج از کلاس", color = MaterialTheme.colorScheme.error) }

internal val deleteClassText: @Composable RowScope.() -> Unit = { Text("حذف کلاس", color = MaterialTheme.colorScheme.error) }

/**
 * Same text as deleteClassButtonText, but with no receiver, so it fits slots such as a dialog
 * title; the two types cannot be swapped.
 */
internal val deleteClassLabel: @Composable () -> Unit = { Text("حذف کلاس") }

internal val deleteClassButtonText: @Composable RowScope.() -> Unit = { Text("حذف کلاس", color = MaterialTheme.colorScheme.error) }

/**
 * cancelText, cancelLabel, cancelTextButton and cancelCreateText are separate lambdas with
 * identical text, so changing one leaves the others as they are.
 */
internal val cancelText: @Composable RowScope.() -> Unit = { Text("لغو") }

internal val classNameLabel: @Composable () -> Unit = { Text("نام کلاس") }

internal val saveText: @Composable RowScope.() -> Unit = { Text("ذخیره") }

internal val cancelLabel: @Composable RowScope.() -> Unit = { Text("لغو") }

internal val removeText: @Composable RowScope.() -> Unit = { Text("حذف", color = MaterialTheme.colorScheme.error) }

internal val cancelTextButton: @Composable RowScope.() -> Unit = { Text("لغو") }

internal val removeMemberLabel: @Composable () -> Unit = { Text("حذف عضو") }

internal val createText: @Composable RowScope.() -> Unit = { Text("بساز") }

internal val cancelCreateText: @Composable RowScope.() -> Unit = { Text("لغو") }

internal val createClassLabel: @Composable () -> Unit = { Text("ساخت کلاس") }

internal val rejectText: @Composable RowScope.() -> Unit = { Text("رد کردن", color = MaterialTheme.colorScheme.error) }

internal val removeIcon: @Composable () -> Unit = {
                        Icon(
                            Icons.Filled.PersonRemove, "حذف",
                            tint = MaterialTheme.colorScheme.error,
                        )
                    }

internal val okText: @Composable RowScope.() -> Unit = { Text("باشه") }

/**
 * The LazyItemScope receiver lets this be passed as the content of a LazyListScope item.
 */
internal val emptyMessage: @Composable LazyItemScope.() -> Unit = {
                Text(
                    "هنوز پیامی نیست. اولین نفر باش!",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

/**
 * The AutoMirrored icon flips horizontally in right-to-left layouts. XpViolet comes from the app
 * theme package, not MaterialTheme.
 */
internal val sendIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Send, "ارسال", tint = XpViolet) }

internal val deletePhotoText: @Composable RowScope.() -> Unit = { Text("حذف تصویر") }

internal val closeText: @Composable RowScope.() -> Unit = { Text("بستن") }

internal val changePhotoLabel: @Composable () -> Unit = { Text("تصویر کلاس") }
